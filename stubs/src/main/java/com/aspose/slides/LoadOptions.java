// Stand-in for Aspose.Slides for Java (not served anywhere reachable): load options (the default Asian font has no effect: POI draws with the JVM's fonts).
package com.aspose.slides;

public class LoadOptions {
    private final BlobManagementOptions blobManagementOptions = new BlobManagementOptions();

    public BlobManagementOptions getBlobManagementOptions() {
        return blobManagementOptions;
    }

    public void setDefaultAsianFont(String defaultAsianFont) {
    }
}
