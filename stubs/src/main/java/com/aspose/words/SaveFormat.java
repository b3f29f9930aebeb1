// Stand-in for Aspose.Words for Java (not served anywhere reachable): output formats; Document.save hands HTML and DOCX to jsoup/POI and PDF to PDFBox.
package com.aspose.words;

public final class SaveFormat {
    public static final int DOC = 10;
    public static final int DOCX = 20;
    public static final int PDF = 40;
    public static final int HTML = 50;

    private SaveFormat() {
    }
}
