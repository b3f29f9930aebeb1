// Stand-in for Aspose.Slides for Java (not served anywhere reachable): load options; the default Asian font is used when slides are drawn.
package com.aspose.slides;

public class LoadOptions {
    private final BlobManagementOptions blobManagementOptions = new BlobManagementOptions();
    private String defaultAsianFont;

    public BlobManagementOptions getBlobManagementOptions() {
        return blobManagementOptions;
    }

    public void setDefaultAsianFont(String defaultAsianFont) {
        this.defaultAsianFont = defaultAsianFont;
    }

    String getDefaultAsianFont() {
        return defaultAsianFont;
    }
}
