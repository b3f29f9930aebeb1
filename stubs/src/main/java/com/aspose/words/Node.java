// Stand-in for Aspose.Words for Java (not served anywhere reachable): base of the document tree (paragraphs, runs, shapes, headers and footers).
package com.aspose.words;

import java.util.List;

public abstract class Node {
    Document document;

    List<? extends Node> owner;

    public Document getDocument() {
        return document;
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
            owner = null;
        }
    }
}
