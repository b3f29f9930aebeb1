// Stand-in for Aspose.Words for Java (not served anywhere reachable): a built-in style: paragraph format and font.
package com.aspose.words;

public class Style {
    private final ParagraphFormat paragraphFormat = new ParagraphFormat();
    private final Font font = new Font();

    public ParagraphFormat getParagraphFormat() {
        return paragraphFormat;
    }

    public Font getFont() {
        return font;
    }
}
