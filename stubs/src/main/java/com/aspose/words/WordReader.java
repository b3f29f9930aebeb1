// Stand-in for Aspose.Words for Java (not served anywhere reachable): reads .docx (XWPF) and .doc (HWPF) through Apache POI into the document tree.
package com.aspose.words;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

final class WordReader {
    private WordReader() {
    }

    static void read(Document document, InputStream stream) throws Exception {
        InputStream in = FileMagic.prepareToCheckMagic(new BufferedInputStream(stream));
        FileMagic magic = FileMagic.valueOf(in);
        Section section = document.addSection();
        if (magic == FileMagic.OOXML) {
            readDocx(document, section, new XWPFDocument(in));
        } else if (magic == FileMagic.OLE2) {
            readDoc(section, new HWPFDocument(in));
        } else {
            throw new IllegalArgumentException("Unsupported file format: " + magic);
        }
    }

    private static void readDocx(Document document, Section section, XWPFDocument docx) throws Exception {
        try (docx) {
            for (IBodyElement element : docx.getBodyElements()) {
                if (element instanceof XWPFParagraph) {
                    readParagraph(section.addParagraph(), (XWPFParagraph) element);
                } else if (element instanceof XWPFTable) {
                    for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                        StringBuilder sb = new StringBuilder();
                        for (XWPFTableCell cell : row.getTableCells()) {
                            sb.append(sb.length() == 0 ? "" : " | ").append(cell.getText());
                        }
                        section.addParagraph().appendChild(new Run(document, sb.toString()));
                    }
                }
            }
            for (XWPFHeader header : docx.getHeaderList()) {
                addHeaderFooter(document, section, 1, header.getParagraphs());
            }
            for (XWPFFooter footer : docx.getFooterList()) {
                addHeaderFooter(document, section, 3, footer.getParagraphs());
            }
        }
    }

    private static void addHeaderFooter(Document document, Section section, int type, List<XWPFParagraph> source) {
        HeaderFooter headerFooter = section.getHeadersFooters().getByHeaderFooterType(type) == null
                ? section.getHeadersFooters().getOrCreate(document, type)
                : section.getHeadersFooters().getOrCreate(document, type + 1);
        for (XWPFParagraph paragraph : source) {
            Paragraph target = new Paragraph(document);
            target.owner = headerFooter.paragraphs;
            headerFooter.paragraphs.add(target);
            readParagraph(target, paragraph);
        }
    }

    private static void readParagraph(Paragraph target, XWPFParagraph source) {
        String style = source.getStyle();
        if (style != null && style.matches("(?i)heading ?[1-9]")) {
            target.getParagraphFormat().setStyleIdentifier(style.charAt(style.length() - 1) - '0');
        }
        for (XWPFRun run : source.getRuns()) {
            for (XWPFPicture picture : run.getEmbeddedPictures()) {
                target.appendChild(new Shape(target.getDocument(), picture.getPictureData().getData(),
                        picture.getWidth(), picture.getDepth()));
            }
            String text = run.text();
            if (text == null || text.isEmpty()) {
                continue;
            }
            Run out = new Run(target.getDocument(), text);
            out.getFont().setBold(run.isBold());
            Double size = run.getFontSizeAsDouble();
            if (size != null) {
                out.getFont().setSize(size);
            }
            out.getFont().setName(run.getFontFamily());
            target.appendChild(out);
        }
    }

    private static void readDoc(Section section, HWPFDocument doc) throws Exception {
        try (doc) {
            Range range = doc.getRange();
            for (int i = 0; i < range.numParagraphs(); i++) {
                org.apache.poi.hwpf.usermodel.Paragraph source = range.getParagraph(i);
                Paragraph target = section.addParagraph();
                int level = source.getLvl();
                if (level >= 0 && level < 9) {
                    target.getParagraphFormat().setStyleIdentifier(level + 1);
                }
                for (int j = 0; j < source.numCharacterRuns(); j++) {
                    CharacterRun run = source.getCharacterRun(j);
                    String text = run.text().replaceAll("[\\u0000-\\u0008\\u000b-\\u001f]", "");
                    if (text.isEmpty()) {
                        continue;
                    }
                    Run out = new Run(target.getDocument(), text);
                    out.getFont().setBold(run.isBold());
                    out.getFont().setSize(run.getFontSize() / 2.0);
                    out.getFont().setName(run.getFontName());
                    target.appendChild(out);
                }
            }
        }
    }
}
