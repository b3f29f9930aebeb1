// Stand-in for Aspose.Words for Java (not served anywhere reachable): HTML save options (no effect: images are written inline as base64 either way).
package com.aspose.words;

public class HtmlSaveOptions extends SaveOptions {
    public HtmlSaveOptions() {
        setSaveFormat(SaveFormat.HTML);
    }

    public void setExportImagesAsBase64(boolean value) {
    }

    public void setExportOriginalUrlForLinkedImages(boolean value) {
    }

    public void setUseHighQualityRendering(boolean value) {
    }

    public void setUseAntiAliasing(boolean value) {
    }

    public void setImageResolution(int value) {
    }

    public void setHtmlVersion(int value) {
    }
}
