// Stand-in for Aspose.Words for Java (not served anywhere reachable): writes paragraphs, runs, images, breaks, HTML and a table of contents into a Document.
package com.aspose.words;

import java.io.InputStream;
import java.util.List;

public class DocumentBuilder {
    private final Document document;
    private final Font font = new Font();
    private final ParagraphFormat paragraphFormat = new ParagraphFormat();
    private Section section;
    private List<Paragraph> container;
    private Paragraph cursor;
    private String pendingBookmark;

    public DocumentBuilder(Document document) {
        this.document = document;
        moveToDocumentEnd();
    }

    public Document getDocument() {
        return document;
    }

    public Font getFont() {
        return font;
    }

    public ParagraphFormat getParagraphFormat() {
        return paragraphFormat;
    }

    public Section getCurrentSection() {
        return section;
    }

    /**
     * Inserts a paragraph with the builder's paragraph format before the cursor and returns it.
     *
     * @return the inserted paragraph
     */
    public Paragraph insertParagraph() {
        Paragraph paragraph = new Paragraph(document);
        paragraph.getParagraphFormat().copyFrom(paragraphFormat);
        paragraph.owner = container;
        container.add(container.indexOf(cursor), paragraph);
        if (pendingBookmark != null) {
            paragraph.bookmark = pendingBookmark;
            pendingBookmark = null;
        }
        return paragraph;
    }

    public void write(String text) {
        Run run = new Run(document, text, font.copy());
        cursor.appendChild(run);
    }

    public void insertBreak(int breakType) {
        if (breakType == BreakType.SECTION_BREAK_NEW_PAGE) {
            Section old = section;
            Section next = document.addSection();
            next.getPageSetup().copyFrom(old.getPageSetup());
            cursor.remove();
            section = next;
            container = next.body;
            cursor = next.addParagraph();
        } else {
            insertParagraph().pageBreakBefore = true;
        }
    }

    public void moveToHeaderFooter(int headerFooterType) {
        HeaderFooter headerFooter = section.getHeadersFooters().getOrCreate(document, headerFooterType);
        container = headerFooter.paragraphs;
        cursor = new Paragraph(document);
        cursor.owner = container;
        container.add(cursor);
    }

    public void moveToDocumentEnd() {
        section = document.getLastSection();
        container = section.body;
        if (container.isEmpty()) {
            cursor = section.addParagraph();
        } else {
            cursor = container.get(container.size() - 1);
        }
    }

    public Shape insertImage(InputStream stream) throws Exception {
        byte[] bytes = stream.readAllBytes();
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
        double width = image == null ? 100 : image.getWidth() * 0.75;
        double height = image == null ? 100 : image.getHeight() * 0.75;
        Shape shape = new Shape(document, bytes, width, height);
        cursor.appendChild(shape);
        return shape;
    }

    /**
     * The horizontal and vertical position kinds and the wrap type are ignored, and only left,
     * top, width and height are kept, whereas Aspose.Words applies all of them.
     */
    public Shape insertImage(InputStream stream, int horzPos, double left, int vertPos, double top,
            double width, double height, int wrapType) throws Exception {
        Shape shape = new Shape(document, stream.readAllBytes(), width, height);
        shape.floating = true;
        shape.left = left;
        shape.top = top;
        cursor.appendChild(shape);
        return shape;
    }

    public void insertHyperlink(String displayText, String urlOrBookmarkName, boolean isBookmark) {
        Run run = new Run(document, displayText, font.copy());
        run.hyperlink = urlOrBookmarkName;
        cursor.appendChild(run);
    }

    /**
     * Inserts HTML: headings, paragraphs, list items, table rows, text styles, links and images.
     *
     * @param html html text
     */
    public void insertHtml(String html) {
        new HtmlImporter(this).importHtml(html);
    }

    /**
     * Inserts a table of contents; it lists the document's headings when the document is saved.
     *
     * @param switches field switches (not used)
     */
    public void insertTableOfContents(String switches) {
        insertParagraph().tableOfContents = true;
    }

    /**
     * The name is attached only to the next paragraph inserted, whereas an Aspose.Words bookmark
     * spans the content written until endBookmark.
     */
    public void startBookmark(String name) {
        pendingBookmark = name;
    }

    public void endBookmark(String name) {
        if (name != null && name.equals(pendingBookmark)) {
            pendingBookmark = null;
        }
    }
}
