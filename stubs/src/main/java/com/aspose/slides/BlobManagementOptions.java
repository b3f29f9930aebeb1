// Stand-in for Aspose.Slides for Java (not served anywhere reachable): large-object options (no effect: POI reads the whole file).
package com.aspose.slides;

public class BlobManagementOptions {
    private int presentationLockingBehavior;
    private boolean temporaryFilesAllowed;

    public void setPresentationLockingBehavior(int value) {
        this.presentationLockingBehavior = value;
    }

    public void setTemporaryFilesAllowed(boolean value) {
        this.temporaryFilesAllowed = value;
    }
}
