// Stand-in for Aspose.Words for Java (not served anywhere reachable): a paragraph: format and child runs and shapes.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

public class Paragraph extends Node {
    final List<Node> children = new ArrayList<>();
    private final ParagraphFormat paragraphFormat = new ParagraphFormat();
    String bookmark;
    boolean tableOfContents;
    boolean pageBreakBefore;

    public Paragraph(Document document) {
        this.document = document;
    }

    public ParagraphFormat getParagraphFormat() {
        return paragraphFormat;
    }

    public Node appendChild(Node node) {
        node.document = document;
        node.owner = children;
        children.add(node);
        return node;
    }

    /**
     * Only run texts are joined, with no trailing paragraph break, whereas Aspose.Words ends a
     * paragraph's text with a carriage return.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (Node child : children) {
            if (child instanceof Run) {
                sb.append(((Run) child).getText());
            }
        }
        return sb.toString();
    }

    int headingLevel() {
        int id = paragraphFormat.getStyleIdentifier();
        return id >= StyleIdentifier.HEADING_1 && id <= 9 ? id : 0;
    }
}
