// Stand-in for Aspose.Words for Java (not served anywhere reachable): a run of text with its font (and an optional hyperlink).
package com.aspose.words;

public class Run extends Node {
    private final Font font;
    private String text;
    String hyperlink;

    public Run(Document document, String text) {
        this.document = document;
        this.text = text == null ? "" : text;
        this.font = new Font();
    }

    Run(Document document, String text, Font font) {
        this.document = document;
        this.text = text == null ? "" : text;
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }
}
