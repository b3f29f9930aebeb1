// Stand-in for Aspose.Words for Java (not served anywhere reachable): HTML save options; images are written inline as base64 either way.
package com.aspose.words;

public class HtmlSaveOptions extends SaveOptions {
    private boolean exportImagesAsBase64 = true;
    private boolean exportOriginalUrlForLinkedImages;
    private boolean useHighQualityRendering;
    private boolean useAntiAliasing;
    private int imageResolution = 96;
    private int htmlVersion;

    public HtmlSaveOptions() {
        setSaveFormat(SaveFormat.HTML);
    }

    public void setExportImagesAsBase64(boolean value) {
        this.exportImagesAsBase64 = value;
    }

    public void setExportOriginalUrlForLinkedImages(boolean value) {
        this.exportOriginalUrlForLinkedImages = value;
    }

    public void setUseHighQualityRendering(boolean value) {
        this.useHighQualityRendering = value;
    }

    public void setUseAntiAliasing(boolean value) {
        this.useAntiAliasing = value;
    }

    public void setImageResolution(int value) {
        this.imageResolution = value;
    }

    public void setHtmlVersion(int value) {
        this.htmlVersion = value;
    }
}
