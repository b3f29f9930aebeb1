// Stand-in for Aspose.Words for Java (not served anywhere reachable): writes the document tree as one HTML page, images inline as base64.
package com.aspose.words;

import java.awt.Color;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Entities;

final class HtmlWriter {
    private HtmlWriter() {
    }

    static void write(Document document, OutputStream out) throws Exception {
        StringBuilder html = new StringBuilder(
                "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n</head>\n<body>\n");
        List<Paragraph> headings = document.headings();
        for (Section section : document.getSections()) {
            html.append("<div class=\"section\">\n");
            for (Paragraph paragraph : section.body) {
                if (paragraph.tableOfContents) {
                    writeToc(document, headings, html);
                    continue;
                }
                if (paragraph.children.isEmpty()) {
                    continue;
                }
                int level = paragraph.headingLevel();
                String tag = level > 0 ? "h" + Math.min(level, 6) : "p";
                html.append('<').append(tag);
                if (level > 0) {
                    html.append(" id=\"h").append(headings.indexOf(paragraph)).append('"');
                }
                html.append(" style=\"").append(paragraphStyle(paragraph.getParagraphFormat())).append("\">");
                for (Node child : paragraph.children) {
                    if (child instanceof Run) {
                        writeRun((Run) child, html);
                    } else if (child instanceof Shape) {
                        Shape shape = (Shape) child;
                        html.append("<img src=\"data:image;base64,")
                                .append(Base64.getEncoder().encodeToString(shape.imageBytes))
                                .append(String.format(Locale.ROOT, "\" width=\"%.0f\" height=\"%.0f\">",
                                        shape.width / 0.75, shape.height / 0.75));
                    }
                }
                html.append("</").append(tag).append(">\n");
            }
            html.append("</div>\n");
        }
        html.append("</body>\n</html>\n");
        out.write(html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The table of contents is rebuilt from the headings at save time, and its links are blue only
     * when the TOC 1 style's font is blue, whereas Aspose.Words writes the TOC field's stored
     * result.
     */
    private static void writeToc(Document document, List<Paragraph> headings, StringBuilder html) {
        Style tocStyle = document.getStyles().find(StyleIdentifier.TOC_1);
        String linkStyle = tocStyle != null && Color.BLUE.equals(tocStyle.getFont().getColor())
                ? "color:#0000ff;text-decoration:underline" : "color:inherit;text-decoration:none";
        html.append("<div class=\"toc\">\n");
        for (int i = 0; i < headings.size(); i++) {
            Paragraph heading = headings.get(i);
            html.append(String.format(Locale.ROOT, "<p style=\"margin:0 0 0 %dpt\"><a href=\"#h%d\" style=\"%s\">",
                    (heading.headingLevel() - 1) * 12, i, linkStyle))
                    .append(Entities.escape(heading.getText())).append("</a></p>\n");
        }
        html.append("</div>\n");
    }

    private static String paragraphStyle(ParagraphFormat format) {
        String align = format.getAlignment() == ParagraphAlignment.CENTER ? "center"
                : format.getAlignment() == ParagraphAlignment.RIGHT ? "right" : "left";
        return String.format(Locale.ROOT, "margin:%.1fpt %.1fpt %.1fpt %.1fpt;text-align:%s",
                format.getSpaceBefore(), format.getRightIndent(), format.getSpaceAfter(), format.getLeftIndent(),
                align);
    }

    private static void writeRun(Run run, StringBuilder html) {
        Font font = run.getFont();
        Color color = font.getColor() == null ? Color.BLACK : font.getColor();
        // Only size, weight, colour and underline are written for a run; the font name is dropped,
        // though Aspose.Words writes it as font-family.
        String style = String.format(Locale.ROOT, "font-size:%.1fpt;font-weight:%s;color:#%06x%s",
                font.getSize(), font.getBold() ? "bold" : "normal", color.getRGB() & 0xffffff,
                font.getUnderline() != 0 ? ";text-decoration:underline" : "");
        String text = Entities.escape(run.getText());
        if (run.hyperlink != null) {
            html.append("<a href=\"").append(Entities.escape(run.hyperlink)).append("\" style=\"").append(style)
                    .append("\">").append(text).append("</a>");
        } else {
            html.append("<span style=\"").append(style).append("\">").append(text).append("</span>");
        }
    }
}
