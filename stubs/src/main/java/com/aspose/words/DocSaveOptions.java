// Stand-in for Aspose.Words for Java (not served anywhere reachable): Word save options.
package com.aspose.words;

public class DocSaveOptions extends SaveOptions {
    public DocSaveOptions() {
        setSaveFormat(SaveFormat.DOC);
    }
}
