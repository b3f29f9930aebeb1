// Stand-in for Aspose.Words for Java (not served anywhere reachable): page size, margins and numbering of a section (points).
package com.aspose.words;

public class PageSetup {
    /**
     * A new page setup here defaults to A4, whereas a new Aspose.Words document starts at Letter
     * size.
     */
    double pageWidth = 595;
    double pageHeight = 842;
    double topMargin = 72;
    double bottomMargin = 72;
    double leftMargin = 72;
    double rightMargin = 72;
    int sectionStart = SectionStart.NEW_PAGE;
    boolean restartPageNumbering;
    int pageStartingNumber = 1;
    boolean differentFirstPageHeaderFooter;

    public void setPageWidth(double value) {
        pageWidth = value;
    }

    public void setPageHeight(double value) {
        pageHeight = value;
    }

    public void setTopMargin(double value) {
        topMargin = value;
    }

    public void setBottomMargin(double value) {
        bottomMargin = value;
    }

    public void setLeftMargin(double value) {
        leftMargin = value;
    }

    public void setRightMargin(double value) {
        rightMargin = value;
    }

    public void setSectionStart(int value) {
        sectionStart = value;
    }

    public void setRestartPageNumbering(boolean value) {
        restartPageNumbering = value;
    }

    public void setPageStartingNumber(int value) {
        pageStartingNumber = value;
    }

    public void setDifferentFirstPageHeaderFooter(boolean value) {
        differentFirstPageHeaderFooter = value;
    }

    public void clearFormatting() {
        PageSetup defaults = new PageSetup();
        copyFrom(defaults);
    }

    void copyFrom(PageSetup other) {
        pageWidth = other.pageWidth;
        pageHeight = other.pageHeight;
        topMargin = other.topMargin;
        bottomMargin = other.bottomMargin;
        leftMargin = other.leftMargin;
        rightMargin = other.rightMargin;
        sectionStart = other.sectionStart;
        restartPageNumbering = other.restartPageNumbering;
        pageStartingNumber = other.pageStartingNumber;
        differentFirstPageHeaderFooter = other.differentFirstPageHeaderFooter;
    }
}
