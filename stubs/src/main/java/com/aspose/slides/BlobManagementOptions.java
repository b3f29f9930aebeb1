// Stand-in for Aspose.Slides for Java (not served anywhere reachable): large-object options (no effect: POI reads the whole file).
package com.aspose.slides;

public class BlobManagementOptions {
    public void setPresentationLockingBehavior(int value) {
    }

    public void setTemporaryFilesAllowed(boolean value) {
    }
}
