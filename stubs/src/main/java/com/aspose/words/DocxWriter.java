// Stand-in for Aspose.Words for Java (not served anywhere reachable): writes the document tree as .docx through Apache POI (XWPF).
package com.aspose.words;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.common.usermodel.PictureType;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

final class DocxWriter {
    private DocxWriter() {
    }

    static void write(Document document, OutputStream out) throws Exception {
        try (XWPFDocument docx = new XWPFDocument()) {
            List<Paragraph> headings = document.headings();
            boolean firstSection = true;
            // Headers and footers are not written, only body paragraphs with their runs and
            // pictures, unlike a DOCX save in Aspose.Words.
            for (Section section : document.getSections()) {
                boolean breakBefore = !firstSection;
                firstSection = false;
                for (Paragraph paragraph : section.body) {
                    // The table of contents becomes plain indented heading text, not the TOC field
                    // that Aspose.Words writes.
                    if (paragraph.tableOfContents) {
                        for (Paragraph heading : headings) {
                            XWPFParagraph entry = docx.createParagraph();
                            entry.setIndentationLeft((heading.headingLevel() - 1) * 240);
                            entry.createRun().setText(heading.getText());
                        }
                        continue;
                    }
                    XWPFParagraph target = docx.createParagraph();
                    target.setPageBreak(breakBefore || paragraph.pageBreakBefore);
                    breakBefore = false;
                    ParagraphFormat format = paragraph.getParagraphFormat();
                    // Any alignment other than centred is written as left, unlike Aspose.Words,
                    // which keeps the paragraph's alignment.
                    target.setAlignment(format.getAlignment() == com.aspose.words.ParagraphAlignment.CENTER
                            ? ParagraphAlignment.CENTER : ParagraphAlignment.LEFT);
                    target.setSpacingBefore((int) (format.getSpaceBefore() * 20));
                    target.setSpacingAfter((int) (format.getSpaceAfter() * 20));
                    target.setIndentationLeft((int) (format.getLeftIndent() * 20));
                    if (paragraph.headingLevel() > 0) {
                        target.setStyle("Heading" + paragraph.headingLevel());
                    }
                    for (Node child : paragraph.children) {
                        if (child instanceof Run) {
                            writeRun(target, (Run) child, paragraph.headingLevel() > 0);
                        } else if (child instanceof Shape) {
                            Shape shape = (Shape) child;
                            target.createRun().addPicture(new ByteArrayInputStream(shape.imageBytes),
                                    pictureType(shape.imageBytes), "image", Units.toEMU(shape.width),
                                    Units.toEMU(shape.height));
                        }
                    }
                }
            }
            docx.write(out);
        }
    }

    private static void writeRun(XWPFParagraph target, Run run, boolean heading) {
        XWPFRun out = run.hyperlink != null ? target.createHyperlinkRun(run.hyperlink) : target.createRun();
        out.setText(run.getText());
        Font font = run.getFont();
        out.setBold(font.getBold() || heading);
        out.setFontSize(font.getSize());
        if (font.getColor() != null) {
            out.setColor(String.format("%06X", font.getColor().getRGB() & 0xffffff));
        }
        if (font.getUnderline() != 0) {
            out.setUnderline(UnderlinePatterns.SINGLE);
        }
    }

    private static PictureType pictureType(byte[] bytes) {
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') {
            return PictureType.PNG;
        }
        if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I') {
            return PictureType.GIF;
        }
        if (bytes.length > 2 && bytes[0] == 'B' && bytes[1] == 'M') {
            return PictureType.BMP;
        }
        return PictureType.JPEG;
    }
}
