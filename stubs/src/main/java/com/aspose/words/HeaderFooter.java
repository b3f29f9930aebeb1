// Stand-in for Aspose.Words for Java (not served anywhere reachable): a header or footer of a section, holding paragraphs.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooter extends Node {
    final int headerFooterType;
    final List<Paragraph> paragraphs = new ArrayList<>();

    HeaderFooter(Document document, int headerFooterType) {
        this.document = document;
        this.headerFooterType = headerFooterType;
    }
}
