// Stand-in for Aspose.Words for Java (not served anywhere reachable): lays the document tree out on pages and writes it as PDF through PDFBox.
package com.aspose.words;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

final class PdfWriter {
    private static final String[] PREFERRED_FONTS = {"msyh", "simsun", "simhei", "notosanscjk", "notosanssc",
        "wqy", "droidsansfallback", "dejavusans.", "liberationsans-regular", "arial."};

    private final Document document;
    private final BookmarksOutlineLevelCollection outlineLevels;
    private final Map<Integer, Boolean> encodable = new HashMap<>();
    private final List<Object[]> marks = new ArrayList<>();
    private PDDocument pdf;
    private PDFont font;
    private PDPageContentStream stream;
    private PDPage page;
    private PageSetup pageSetup;
    private float y;

    PdfWriter(Document document, BookmarksOutlineLevelCollection outlineLevels) {
        this.document = document;
        this.outlineLevels = outlineLevels;
    }

    void write(OutputStream out) throws IOException {
        try (PDDocument target = new PDDocument()) {
            pdf = target;
            // The whole document is drawn in this one font, chosen by file name from font folders,
            // so run font names and bold are not rendered, unlike Aspose.Words, which uses each
            // run's own font and weight.
            font = loadFont();
            List<Paragraph> headings = document.headings();
            for (Section section : document.getSections()) {
                pageSetup = section.getPageSetup();
                // Any section start other than continuous just opens one new page, whereas
                // Aspose.Words adds a blank page where an odd-page or even-page start needs one.
                if (page == null || pageSetup.sectionStart != SectionStart.CONTINUOUS) {
                    newPage(section, true);
                }
                for (Paragraph paragraph : section.body) {
                    if (paragraph.pageBreakBefore) {
                        newPage(section, false);
                    }
                    if (paragraph.tableOfContents) {
                        // The table of contents is rebuilt here from the headings as indented 10
                        // pt lines with no page numbers, whereas Aspose.Words renders the TOC
                        // field's stored result.
                        for (Paragraph heading : headings) {
                            Paragraph entry = new Paragraph(document);
                            entry.getParagraphFormat().setLeftIndent((heading.headingLevel() - 1) * 12.0);
                            Run run = new Run(document, heading.getText());
                            run.getFont().setSize(10);
                            entry.appendChild(run);
                            layout(section, entry);
                        }
                        continue;
                    }
                    layout(section, paragraph);
                }
            }
            if (page == null) {
                pdf.addPage(new PDPage(PDRectangle.A4));
            }
            closeStream();
            writeOutline();
            pdf.save(out);
        }
    }

    private void newPage(Section section, boolean firstOfSection) throws IOException {
        closeStream();
        page = new PDPage(new PDRectangle((float) pageSetup.pageWidth, (float) pageSetup.pageHeight));
        pdf.addPage(page);
        stream = new PDPageContentStream(pdf, page);
        y = (float) (pageSetup.pageHeight - Math.max(pageSetup.topMargin, 20));
        // Only the primary footer is drawn, or the first-page footer (type 5) on a section's first
        // page; it sits at a fixed 40 pt from the page bottom, with 14 pt between its paragraphs,
        // and headers are never drawn, though Aspose.Words renders them.
        int footerType = firstOfSection && pageSetup.differentFirstPageHeaderFooter ? 5 : 3;
        HeaderFooter footer = section.getHeadersFooters().getByHeaderFooterType(footerType);
        if (footer != null) {
            float footerY = 40;
            for (Paragraph paragraph : footer.paragraphs) {
                for (Node child : paragraph.children) {
                    if (child instanceof Run) {
                        Run run = (Run) child;
                        drawText(safe(run.getText()), (float) (pageSetup.leftMargin
                                + paragraph.getParagraphFormat().getLeftIndent()), footerY,
                                (float) run.getFont().getSize(), run.getFont().getColor());
                    }
                }
                footerY -= 14;
            }
        }
    }

    private void closeStream() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    private void layout(Section section, Paragraph paragraph) throws IOException {
        ParagraphFormat format = paragraph.getParagraphFormat();
        y -= (float) format.getSpaceBefore();
        if (paragraph.bookmark != null && outlineLevels.asMap().containsKey(paragraph.bookmark)) {
            marks.add(new Object[] {paragraph.getText().isBlank() ? paragraph.bookmark : paragraph.getText(),
                outlineLevels.asMap().get(paragraph.bookmark), page, y});
        }
        int level = paragraph.headingLevel();
        float left = (float) (pageSetup.leftMargin + format.getLeftIndent());
        float width = (float) (pageSetup.pageWidth - pageSetup.rightMargin - format.getRightIndent()) - left;
        float bottom = (float) Math.max(pageSetup.bottomMargin, 20);
        List<Object[]> line = new ArrayList<>();
        float lineWidth = 0;
        float lineSize = 0;
        for (Node child : paragraph.children) {
            if (child instanceof Shape) {
                Shape shape = (Shape) child;
                if (shape.floating) {
                    drawImage(shape, (float) (pageSetup.leftMargin + shape.left),
                            (float) (pageSetup.pageHeight - pageSetup.topMargin - shape.top - shape.height),
                            (float) shape.width, (float) shape.height);
                    continue;
                }
                flush(section, line, left, width, lineSize, format);
                line.clear();
                lineWidth = 0;
                lineSize = 0;
                float scale = (float) Math.min(1.0, width / Math.max(shape.width, 1));
                float w = (float) shape.width * scale;
                float h = (float) shape.height * scale;
                float maxH = (float) (pageSetup.pageHeight - pageSetup.topMargin - bottom);
                if (h > maxH) {
                    w = w * maxH / h;
                    h = maxH;
                }
                if (y - h < bottom) {
                    newPage(section, false);
                }
                y -= h;
                drawImage(shape, left, y, w, h);
                continue;
            }
            Run run = (Run) child;
            // Heading text is raised to at least 20 pt at level 1, 2 pt less per level (14 pt at
            // level 4), rather than taking its size from the heading style as in Aspose.Words.
            float size = (float) (level > 0 ? Math.max(run.getFont().getSize(), 20 - 2 * (level - 1))
                    : run.getFont().getSize());
            for (String token : tokens(safe(run.getText()))) {
                float tokenWidth = textWidth(token, size);
                if (lineWidth + tokenWidth > width && !line.isEmpty()) {
                    flush(section, line, left, width, lineSize, format);
                    line.clear();
                    lineWidth = 0;
                    lineSize = 0;
                    if (token.isBlank()) {
                        continue;
                    }
                }
                // Only text, size and colour reach the page, so run underlines and hyperlinks are
                // not rendered, while Aspose.Words draws underlines and makes links clickable.
                line.add(new Object[] {token, size, run.getFont().getColor(), tokenWidth});
                lineWidth += tokenWidth;
                lineSize = Math.max(lineSize, size);
            }
        }
        flush(section, line, left, width, lineSize, format);
        y -= (float) format.getSpaceAfter();
    }

    private void flush(Section section, List<Object[]> line, float left, float width, float size,
            ParagraphFormat format) throws IOException {
        if (line.isEmpty()) {
            return;
        }
        float lineHeight = size * 1.2f * (float) Math.max(1.0, format.getLineSpacing() / 12.0);
        if (y - lineHeight < Math.max(pageSetup.bottomMargin, 20)) {
            newPage(section, false);
        }
        y -= lineHeight;
        float total = 0;
        for (Object[] piece : line) {
            total += (float) piece[3];
        }
        float x = format.getAlignment() == ParagraphAlignment.CENTER ? left + (width - total) / 2
                : format.getAlignment() == ParagraphAlignment.RIGHT ? left + width - total : left;
        for (Object[] piece : line) {
            drawText((String) piece[0], x, y, (float) piece[1], (Color) piece[2]);
            x += (float) piece[3];
        }
    }

    private void drawText(String text, float x, float baseY, float size, Color color) throws IOException {
        if (text.isEmpty()) {
            return;
        }
        stream.beginText();
        stream.setFont(font, size);
        stream.setNonStrokingColor(color == null ? Color.BLACK : color);
        stream.newLineAtOffset(x, baseY);
        stream.showText(text);
        stream.endText();
    }

    private void drawImage(Shape shape, float x, float imageY, float w, float h) {
        try {
            PDImageXObject image = PDImageXObject.createFromByteArray(pdf, shape.imageBytes, "image");
            stream.drawImage(image, x, imageY, w, h);
        } catch (IOException | IllegalArgumentException e) {
            // An image PDFBox cannot read is left out.
        }
    }

    private float textWidth(String text, float size) throws IOException {
        return font.getStringWidth(text) / 1000f * size;
    }

    private static List<String> tokens(String text) {
        List<String> tokens = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        text.codePoints().forEach(cp -> {
            boolean wide = cp >= 0x2E80;
            if (Character.isWhitespace(cp) || wide) {
                if (word.length() > 0) {
                    tokens.add(word.toString());
                    word.setLength(0);
                }
                tokens.add(Character.isWhitespace(cp) ? " " : new String(Character.toChars(cp)));
            } else {
                word.appendCodePoint(cp);
            }
        });
        if (word.length() > 0) {
            tokens.add(word.toString());
        }
        return tokens;
    }

    private String safe(String text) {
        StringBuilder sb = new StringBuilder();
        text.codePoints().forEach(cp -> {
            if (cp == '\t' || cp == '\r' || cp == '\n') {
                cp = ' ';
            }
            if (cp < ' ') {
                return;
            }
            boolean ok = encodable.computeIfAbsent(cp, key -> {
                try {
                    font.encode(new String(Character.toChars(key)));
                    return true;
                } catch (IOException | IllegalArgumentException e) {
                    return false;
                }
            });
            // Characters the font cannot encode become '?', whereas Aspose.Words substitutes
            // another font for them.
            sb.appendCodePoint(ok ? cp : '?');
        });
        return sb.toString();
    }

    private PDFont loadFont() {
        List<File> candidates = new ArrayList<>();
        String folder = FontSettings.getDefaultInstance().getFontsFolder();
        if (folder != null) {
            collect(new File(folder), candidates, 0);
        }
        String windir = System.getenv("WINDIR");
        collect(new File(windir == null ? "C:\\Windows" : windir, "Fonts"), candidates, 0);
        collect(new File("/usr/share/fonts"), candidates, 0);
        for (String preferred : PREFERRED_FONTS) {
            for (File file : candidates) {
                if (file.getName().toLowerCase(Locale.ROOT).startsWith(preferred)) {
                    PDFont loaded = load(file);
                    if (loaded != null) {
                        return loaded;
                    }
                }
            }
        }
        for (File file : candidates) {
            PDFont loaded = load(file);
            if (loaded != null) {
                return loaded;
            }
        }
        return new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    }

    private static void collect(File dir, List<File> found, int depth) {
        File[] files = dir.listFiles();
        if (files == null || depth > 4) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collect(file, found, depth + 1);
            } else if (name.endsWith(".ttf") || name.endsWith(".ttc")) {
                found.add(file);
            }
        }
    }

    private PDFont load(File file) {
        try {
            if (file.getName().toLowerCase(Locale.ROOT).endsWith(".ttc")) {
                TrueTypeCollection collection = new TrueTypeCollection(file);
                TrueTypeFont[] first = new TrueTypeFont[1];
                collection.processAllFonts(ttf -> {
                    if (first[0] == null) {
                        first[0] = ttf;
                    }
                });
                return first[0] == null ? null : usable(PDType0Font.load(pdf, first[0], true));
            }
            return usable(PDType0Font.load(pdf, file));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // A font without basic Latin (a CJK fallback font) can't show the '?' that stands for what it lacks.
    private static PDFont usable(PDFont font) throws IOException {
        font.encode("?");
        return font;
    }

    private void writeOutline() {
        if (marks.isEmpty()) {
            return;
        }
        PDDocumentOutline outline = new PDDocumentOutline();
        pdf.getDocumentCatalog().setDocumentOutline(outline);
        PDOutlineItem[] parents = new PDOutlineItem[10];
        for (Object[] mark : marks) {
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle((String) mark[0]);
            PDPageXYZDestination destination = new PDPageXYZDestination();
            destination.setPage((PDPage) mark[2]);
            destination.setTop(Math.round((float) mark[3]));
            item.setDestination(destination);
            int level = Math.max(1, Math.min(9, (int) mark[1]));
            PDOutlineItem parent = null;
            for (int i = level - 1; i >= 1 && parent == null; i--) {
                parent = parents[i];
            }
            if (parent == null) {
                outline.addLast(item);
            } else {
                parent.addLast(item);
            }
            parents[level] = item;
            for (int i = level + 1; i < parents.length; i++) {
                parents[i] = null;
            }
        }
    }
}
