// Stand-in for Aspose.Words for Java (not served anywhere reachable): a section: page setup, headers and footers, body paragraphs.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

public class Section extends Node {
    final List<Paragraph> body = new ArrayList<>();
    private final PageSetup pageSetup = new PageSetup();
    private final HeaderFooterCollection headersFooters = new HeaderFooterCollection();

    Section(Document document) {
        this.document = document;
    }

    public PageSetup getPageSetup() {
        return pageSetup;
    }

    public HeaderFooterCollection getHeadersFooters() {
        return headersFooters;
    }

    Paragraph addParagraph() {
        Paragraph paragraph = new Paragraph(document);
        paragraph.owner = body;
        body.add(paragraph);
        return paragraph;
    }
}
