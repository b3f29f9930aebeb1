// Stand-in for Aspose.Words for Java (not served anywhere reachable): turns HTML (parsed with jsoup) into paragraphs, runs and images.
package com.aspose.words;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

class HtmlImporter {
    private static final Set<String> SKIPPED = Set.of("head", "script", "style", "title", "noscript", "template");

    private static final Set<String> BLOCKS = Set.of("p", "div", "li", "pre", "blockquote", "dt", "dd", "caption",
            "section", "article", "ul", "ol", "dl", "table", "thead", "tbody", "tfoot", "tr", "body", "center",
            "h1", "h2", "h3", "h4", "h5", "h6", "h7", "h8", "h9", "hr", "form", "header", "footer", "nav", "main");

    private final DocumentBuilder builder;

    private Paragraph current;

    HtmlImporter(DocumentBuilder builder) {
        this.builder = builder;
    }

    void importHtml(String html) {
        org.jsoup.nodes.Document parsed = Jsoup.parse(html == null ? "" : html);
        block(parsed.body());
        current = null;
    }

    private void block(Element element) {
        for (org.jsoup.nodes.Node child : element.childNodes()) {
            if (child instanceof TextNode) {
                String text = ((TextNode) child).text();
                if (!text.isBlank()) {
                    addRun(paragraph(), text, false, null);
                }
            } else if (child instanceof Element) {
                Element el = (Element) child;
                String tag = el.tagName().toLowerCase(Locale.ROOT);
                if (SKIPPED.contains(tag)) {
                    continue;
                }
                if (tag.matches("h[1-9]")) {
                    current = null;
                    Paragraph heading = paragraph();
                    heading.getParagraphFormat().setStyleIdentifier(tag.charAt(1) - '0');
                    inline(el, heading, true, null);
                    current = null;
                } else if ("tr".equals(tag)) {
                    current = null;
                    Paragraph row = paragraph();
                    boolean first = true;
                    for (Element cell : el.children()) {
                        if (!first) {
                            addRun(row, " | ", false, null);
                        }
                        inline(cell, row, "th".equals(cell.tagName()), null);
                        first = false;
                    }
                    current = null;
                } else if (BLOCKS.contains(tag)) {
                    current = null;
                    block(el);
                    current = null;
                } else {
                    inlineElement(el, paragraph(), false, null);
                }
            }
        }
    }

    private Paragraph paragraph() {
        if (current == null) {
            current = builder.insertParagraph();
        }
        return current;
    }

    private void inline(Element element, Paragraph paragraph, boolean bold, String link) {
        for (org.jsoup.nodes.Node child : element.childNodes()) {
            if (child instanceof TextNode) {
                String text = ((TextNode) child).text();
                if (!text.isEmpty()) {
                    addRun(paragraph, text, bold, link);
                }
            } else if (child instanceof Element) {
                inlineElement((Element) child, paragraph, bold, link);
            }
        }
    }

    private void inlineElement(Element el, Paragraph paragraph, boolean bold, String link) {
        String tag = el.tagName().toLowerCase(Locale.ROOT);
        if (SKIPPED.contains(tag)) {
            return;
        }
        // A br here becomes a space in the same paragraph, whereas Aspose.Words inserts a line
        // break.
        if ("br".equals(tag)) {
            addRun(paragraph, " ", bold, link);
        } else if ("img".equals(tag)) {
            addImage(el, paragraph);
        } else {
            // Of inline formatting, only bold tags, th cells and link targets carry over here;
            // italics, underline and CSS styles are dropped, though Aspose.Words imports them.
            boolean isBold = bold || "b".equals(tag) || "strong".equals(tag) || "th".equals(tag);
            String href = "a".equals(tag) && el.hasAttr("href") ? el.attr("href") : link;
            inline(el, paragraph, isBold, href);
        }
    }

    private void addRun(Paragraph paragraph, String text, boolean bold, String link) {
        Font font = builder.getFont().copy();
        font.setBold(font.getBold() || bold);
        Run run = new Run(builder.getDocument(), text, font);
        run.hyperlink = link;
        paragraph.appendChild(run);
    }

    private void addImage(Element img, Paragraph paragraph) {
        String src = img.attr("src");
        try {
            byte[] bytes;
            if (src.startsWith("data:")) {
                bytes = Base64.getDecoder().decode(src.substring(src.indexOf(',') + 1));
            } else {
                File file = new File(src);
                if (!file.isFile()) {
                    return;
                }
                bytes = Files.readAllBytes(file.toPath());
            }
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            if (image == null) {
                return;
            }
            double width = length(img.attr("width"), image.getWidth());
            double height = length(img.attr("height"), image.getHeight());
            paragraph.appendChild(new Shape(builder.getDocument(), bytes, width, height));
        } catch (Exception e) {
            // An unreadable image is left out, as a browser shows nothing for it.
        }
    }

    private static double length(String value, int pixels) {
        String digits = value == null ? "" : value.replaceAll("[^0-9.]", "");
        double px = digits.isEmpty() ? pixels : Double.parseDouble(digits);
        return px * 0.75;
    }
}
