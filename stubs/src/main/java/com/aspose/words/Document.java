// Stand-in for Aspose.Words for Java (not served anywhere reachable): the document; loads .doc/.docx through Apache POI and saves HTML (jsoup), DOCX (POI) and PDF (PDFBox).
package com.aspose.words;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Document {
    private final SectionCollection sections = new SectionCollection();
    private final StyleCollection styles = new StyleCollection();

    public Document() {
        Section section = addSection();
        section.addParagraph();
    }

    public Document(InputStream stream) throws Exception {
        WordReader.read(this, stream);
        if (sections.items.isEmpty()) {
            addSection().addParagraph();
        }
    }

    public SectionCollection getSections() {
        return sections;
    }

    public Section getLastSection() {
        return sections.items.get(sections.items.size() - 1);
    }

    public StyleCollection getStyles() {
        return styles;
    }

    /**
     * Only runs are collected and isDeep is ignored, whereas Aspose.Words returns nodes of any
     * requested type.
     */
    public NodeCollection getChildNodes(int nodeType, boolean isDeep) {
        List<Node> found = new ArrayList<>();
        for (Section section : sections.items) {
            collect(section.body, nodeType, found);
            for (HeaderFooter headerFooter : section.getHeadersFooters().items) {
                collect(headerFooter.paragraphs, nodeType, found);
            }
        }
        return new NodeCollection(found);
    }

    private static void collect(List<Paragraph> paragraphs, int nodeType, List<Node> found) {
        for (Paragraph paragraph : paragraphs) {
            for (Node child : paragraph.children) {
                if (nodeType == NodeType.RUN && child instanceof Run) {
                    found.add(child);
                }
            }
        }
    }

    /**
     * This does nothing here, while Aspose.Words updates the document's fields, including a table
     * of contents.
     */
    public void updateFields() {
        // The table of contents is built from the headings when the document is saved.
    }

    public void save(String fileName, SaveOptions saveOptions) throws Exception {
        File file = new File(fileName);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        int format = saveOptions == null ? SaveFormat.HTML : saveOptions.getSaveFormat();
        // Saving as .doc throws here, though Aspose.Words writes that format.
        if (format == SaveFormat.DOC) {
            // Apache POI writes no binary .doc files.
            throw new UnsupportedOperationException("The stand-in cannot write the .doc format.");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (format == SaveFormat.PDF) {
                BookmarksOutlineLevelCollection levels = saveOptions instanceof PdfSaveOptions
                        ? ((PdfSaveOptions) saveOptions).getOutlineOptions().getBookmarksOutlineLevels()
                        : new BookmarksOutlineLevelCollection();
                new PdfWriter(this, levels).write(out);
            } else if (format == SaveFormat.DOCX) {
                DocxWriter.write(this, out);
            } else {
                HtmlWriter.write(this, out);
            }
        }
    }

    Section addSection() {
        Section section = new Section(this);
        section.owner = sections.items;
        sections.items.add(section);
        return section;
    }

    List<Paragraph> headings() {
        List<Paragraph> headings = new ArrayList<>();
        for (Section section : sections.items) {
            for (Paragraph paragraph : section.body) {
                if (paragraph.headingLevel() > 0 && !paragraph.getText().isBlank()) {
                    headings.add(paragraph);
                }
            }
        }
        return headings;
    }
}
