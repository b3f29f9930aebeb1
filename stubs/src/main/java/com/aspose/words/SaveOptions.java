// Stand-in for Aspose.Words for Java (not served anywhere reachable): save options base: format and memory flag.
package com.aspose.words;

public abstract class SaveOptions {
    private int saveFormat;
    private boolean memoryOptimization;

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

    public boolean getMemoryOptimization() {
        return memoryOptimization;
    }

    public void setMemoryOptimization(boolean memoryOptimization) {
        this.memoryOptimization = memoryOptimization;
    }
}
