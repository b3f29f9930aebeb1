/*
 * Writes titles, body text, blank gaps, a header line, images and hyperlinks into a Word document
 * through one DocumentBuilder cursor, so each insert lands wherever the previous call left the
 * cursor. The title and content helpers fill a ParagraphDto with fixed spacing and font values and
 * hand it to appendTextChild. That method copies the indents and spacing onto the paragraph and
 * adds one Run with the text, size and bold flag. The builder's own paragraph format and font
 * persist between calls, which is why several inserts clear formatting before writing.
 */
package com.huawei.support.icscbb.convert.builder;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.Paragraph;
import com.aspose.words.ParagraphAlignment;
import com.aspose.words.Run;
import com.aspose.words.Shape;
import com.huawei.support.icscbb.convert.dto.ParagraphDto;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.awt.Color;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class ParagraphBuilder {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ParagraphBuilder.class);

    private DocumentBuilder documentBuilder;
    /**
     * Kept so new Run nodes are created for the same document they are appended into.
     */
    private Document document;

    public ParagraphBuilder(DocumentBuilder documentBuilder) {
        this.documentBuilder = documentBuilder;
        this.document = documentBuilder.getDocument();
    }

    /**
     * Height is in points; line spacing is zeroed so the gap comes from spaceBefore alone. For
     * example, a height of 20 gives a 20pt empty gap.
     */
    public void insertBlankParagraph(double height) {
        Paragraph paragraph = documentBuilder.insertParagraph();
        paragraph.getParagraphFormat().setLineSpacing(0);
        paragraph.getParagraphFormat().setSpaceBefore(height);
    }

    /**
     * Gives a bold 12pt title with a 5pt left indent, 15pt above, 10pt below and 12pt line
     * spacing.
     */
    public void insertLeftAlignedTitle(String title) {
        ParagraphDto paragraphDto = new ParagraphDto()
                .setText(title)
                .setLeftIndent(5.0)
                .setSpaceBefore(15.0)
                .setSpaceAfter(10.0)
                .setLineSpacing(12.0)
                .setFontSize(12.0)
                .setBold(true);
        insertTextParagraph(paragraphDto);
    }

    public void insertCenterTitle(String title) {
        Paragraph paragraph = documentBuilder.insertParagraph();
        // The clear resets alignment left on the builder by earlier calls before CENTER is set;
        // the DTO's indents and spacing are then applied to the returned paragraph.
        documentBuilder.getParagraphFormat().clearFormatting();
        documentBuilder.getParagraphFormat().setAlignment(ParagraphAlignment.CENTER);
        ParagraphDto paragraphDto = new ParagraphDto()
                .setText(title)
                .setSpaceBefore(10.0)
                .setLineSpacing(15.0)
                .setFontSize(20.0)
                .setBold(true);
        appendTextChild(paragraphDto, paragraph);
    }

    public void insertContent(String content) {
        ParagraphDto paragraphDto = new ParagraphDto()
                .setText(content)
                .setLeftIndent(5.0)
                .setSpaceBefore(5.0)
                .setLineSpacing(15.0)
                .setFontSize(10.0);
        insertTextParagraph(paragraphDto);
    }

    /**
     * Clearing the builder's format keeps alignment from an earlier call, such as CENTER from
     * insertCenterTitle, from carrying into this paragraph.
     */
    public void insertTextParagraph(ParagraphDto paragraphDto) {
        Paragraph paragraph = documentBuilder.insertParagraph();
        documentBuilder.getParagraphFormat().clearFormatting();
        appendTextChild(paragraphDto, paragraph);
    }

    public void writeCompany(String company) {
        documentBuilder.getCurrentSection().getPageSetup().setDifferentFirstPageHeaderFooter(true);
        // The different-first-page setting is switched on for the current section before the
        // cursor moves into the header/footer story chosen by the constant.
        documentBuilder.moveToHeaderFooter(5);
        documentBuilder.getParagraphFormat().setAlignment(ParagraphAlignment.LEFT);
        // A null or blank company becomes an empty run, so the paragraph and its spacing are still
        // inserted.
        Run run = new Run(document, StringUtils.defaultIfBlank(company, StringUtils.EMPTY));
        run.getFont().setSize(12);
        run.getFont().setBold(true);
        Paragraph paragraph = documentBuilder.insertParagraph();
        paragraph.getParagraphFormat().setLeftIndent(30);
        paragraph.getParagraphFormat().setSpaceBefore(10);
        paragraph.getParagraphFormat().setSpaceAfter(20);
        paragraph.appendChild(run);
        // Returns the cursor to the body; without this, later inserts would keep writing into the
        // header/footer.
        documentBuilder.moveToDocumentEnd();
    }

    /**
     * Any failure is only logged, so the document continues without the image. The caller keeps
     * ownership of imageIs, which is not closed here. Placing the image behind text lets text flow
     * over it.
     */
    public void insertImage(InputStream imageIs, double left, double top, double width, double height) {
        try {
            // positions are relative to the margin; the image floats without wrapping
            Shape image = documentBuilder.insertImage(imageIs, 0, left, 0, top, width, height, 3);
            image.setBehindText(true);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Insert image gets exception.", e);
        }
    }

    public void insertImageParagraph(ParagraphDto paragraphDto, InputStream imageIs, double imageWidth) {
        Paragraph paragraph = documentBuilder.insertParagraph();
        documentBuilder.getParagraphFormat().clearFormatting();
        try {
            // If the image cannot be read, the exception is logged and the text is still appended,
            // leaving a paragraph with text but no image.
            documentBuilder.insertImage(imageIs).setWidth(imageWidth);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Insert image gets exception.", e);
        }
        appendTextChild(paragraphDto, paragraph);
    }

    public void insertHyperLink(String displayText, String url) {
        // Colour and size are set on the builder and not reset afterwards. Later text written
        // through the builder itself stays blue at 10pt; Runs created in appendTextChild carry
        // their own font.
        documentBuilder.getFont().setColor(Color.BLUE);
        documentBuilder.getFont().setSize(10);
        // Null text or url becomes an empty string, and false marks the target as a URL rather
        // than a bookmark.
        documentBuilder.insertHyperlink(StringUtils.defaultString(displayText),
                StringUtils.defaultString(url), false);
    }

    /**
     * The run is appended after any content already in the paragraph. A null text produces an
     * empty run, so the formatting is still applied.
     */
    private void appendTextChild(ParagraphDto paragraphDto, Paragraph paragraph) {
        paragraph.getParagraphFormat().setLeftIndent(paragraphDto.getLeftIndent());
        paragraph.getParagraphFormat().setRightIndent(paragraphDto.getRightIndent());
        paragraph.getParagraphFormat().setSpaceBefore(paragraphDto.getSpaceBefore());
        paragraph.getParagraphFormat().setSpaceAfter(paragraphDto.getSpaceAfter());
        paragraph.getParagraphFormat().setLineSpacing(paragraphDto.getLineSpacing());
        Run run = new Run(document, StringUtils.defaultString(paragraphDto.getText()));
        run.getFont().setSize(paragraphDto.getFontSize());
        run.getFont().setBold(paragraphDto.isBold());
        paragraph.appendChild(run);
    }
}
