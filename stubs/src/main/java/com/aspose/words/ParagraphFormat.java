// Stand-in for Aspose.Words for Java (not served anywhere reachable): paragraph spacing, indents, alignment and heading style.
package com.aspose.words;

public class ParagraphFormat {
    private double lineSpacing = 12;
    private double spaceBefore;
    private double spaceAfter;
    private double leftIndent;
    private double rightIndent;
    private int alignment = ParagraphAlignment.LEFT;
    private int styleIdentifier = StyleIdentifier.NORMAL;

    public double getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(double lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public double getSpaceBefore() {
        return spaceBefore;
    }

    public void setSpaceBefore(double spaceBefore) {
        this.spaceBefore = spaceBefore;
    }

    public double getSpaceAfter() {
        return spaceAfter;
    }

    public void setSpaceAfter(double spaceAfter) {
        this.spaceAfter = spaceAfter;
    }

    public double getLeftIndent() {
        return leftIndent;
    }

    public void setLeftIndent(double leftIndent) {
        this.leftIndent = leftIndent;
    }

    public double getRightIndent() {
        return rightIndent;
    }

    public void setRightIndent(double rightIndent) {
        this.rightIndent = rightIndent;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getStyleIdentifier() {
        return styleIdentifier;
    }

    /**
     * Only the number is stored here, whereas in Aspose.Words the paragraph takes on that style
     * and its formatting.
     */
    public void setStyleIdentifier(int styleIdentifier) {
        this.styleIdentifier = styleIdentifier;
    }

    public void clearFormatting() {
        lineSpacing = 12;
        spaceBefore = 0;
        spaceAfter = 0;
        leftIndent = 0;
        rightIndent = 0;
        alignment = ParagraphAlignment.LEFT;
        styleIdentifier = StyleIdentifier.NORMAL;
    }

    void copyFrom(ParagraphFormat other) {
        lineSpacing = other.lineSpacing;
        spaceBefore = other.spaceBefore;
        spaceAfter = other.spaceAfter;
        leftIndent = other.leftIndent;
        rightIndent = other.rightIndent;
        alignment = other.alignment;
        styleIdentifier = other.styleIdentifier;
    }
}
