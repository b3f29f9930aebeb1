// Stand-in for Aspose.Words for Java (not served anywhere reachable): PDF save options with outline levels.
package com.aspose.words;

public class PdfSaveOptions extends SaveOptions {
    private final OutlineOptions outlineOptions = new OutlineOptions();

    public PdfSaveOptions() {
        setSaveFormat(SaveFormat.PDF);
    }

    public OutlineOptions getOutlineOptions() {
        return outlineOptions;
    }
}
