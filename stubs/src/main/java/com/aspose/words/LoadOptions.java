// Stand-in for Aspose.Words for Java (not served anywhere reachable): load options; only the temp folder is kept.
package com.aspose.words;

public class LoadOptions {
    private String tempFolder;

    public void setTempFolder(String tempFolder) {
        this.tempFolder = tempFolder;
    }

    public String getTempFolder() {
        return tempFolder;
    }
}
