// Stand-in for Aspose.Words for Java (not served anywhere reachable): save options base: format (the memory flag has no effect).
package com.aspose.words;

public abstract class SaveOptions {
    private int saveFormat;

    public static SaveOptions createSaveOptions(int saveFormat) {
        SaveOptions options;
        if (saveFormat == SaveFormat.PDF) {
            options = new PdfSaveOptions();
        } else if (saveFormat == SaveFormat.HTML) {
            options = new HtmlSaveOptions();
        } else {
            options = new DocSaveOptions();
        }
        options.setSaveFormat(saveFormat);
        return options;
    }

    public int getSaveFormat() {
        return saveFormat;
    }

    public void setSaveFormat(int saveFormat) {
        this.saveFormat = saveFormat;
    }

    public void setMemoryOptimization(boolean memoryOptimization) {
    }
}
