// Stand-in for Aspose.Words for Java (not served anywhere reachable): node kinds for Document.getChildNodes.
package com.aspose.words;

public final class NodeType {
    public static final int RUN = 21;

    private NodeType() {
    }
}
