// Stand-in for Aspose.Words for Java (not served anywhere reachable): load options (the temp folder has no effect: POI reads in memory).
package com.aspose.words;

public class LoadOptions {
    public void setTempFolder(String tempFolder) {
    }
}
