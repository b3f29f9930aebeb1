package com.huawei.support.icscbb.convert.util;

import com.aspose.words.BookmarksOutlineLevelCollection;
import com.aspose.words.BreakType;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.Node;
import com.aspose.words.NodeType;
import com.aspose.words.Paragraph;
import com.aspose.words.ParagraphAlignment;
import com.aspose.words.PdfSaveOptions;
import com.aspose.words.Run;
import com.huawei.support.icscbb.convert.dto.HtmlDocumentDto;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * 拼装导出/打印文档：目录、书签、各文档的标题与正文、目录样式、符号字体
 */
public class WordDocumentUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(WordDocumentUtils.class);

    private static final String TOC_SWITCHES = "\\o \"1-9\" \\h \\z \\u";

    private static final double CONTENTS_TITLE_FONT_SIZE = 16d;

    private static final int MAX_HEADING_LEVEL = 9;

    private static final String BOOKMARK_PREFIX = "_Doc_";

    private static final int PRIVATE_SYMBOL_START = 0xF020;

    private static final int PRIVATE_SYMBOL_END = 0xF0FF;

    private static final char SYMBOL_BULLET = 0xF0B7;

    private WordDocumentUtils() {
    }

    /**
     * Writes the contents title and a table of contents of heading levels 1-9, then a page break.
     *
     * @param builder      builder at the insert position
     * @param contentsName contents title
     */
    public static void generateContents(DocumentBuilder builder, String contentsName) {
        Paragraph title = builder.insertParagraph();
        builder.getParagraphFormat().clearFormatting();
        title.getParagraphFormat().setAlignment(ParagraphAlignment.CENTER);
        title.getParagraphFormat().setSpaceAfter(12);
        Run run = new Run(builder.getDocument(), StringUtils.defaultString(contentsName));
        run.getFont().setSize(CONTENTS_TITLE_FONT_SIZE);
        run.getFont().setBold(true);
        title.appendChild(run);
        builder.insertTableOfContents(TOC_SWITCHES);
        builder.insertBreak(BreakType.PAGE_BREAK);
    }

    /**
     * Like generateContents, with a bookmark on the contents title that the PDF outline lists at
     * level 1.
     *
     * @param builder        builder at the insert position
     * @param pdfSaveOptions PDF options whose outline receives the bookmarks
     * @param contentsName   contents title
     * @return the outline levels, to which every inserted document adds its bookmark
     */
    public static BookmarksOutlineLevelCollection generateContentsBookmark(DocumentBuilder builder,
            PdfSaveOptions pdfSaveOptions, String contentsName) {
        BookmarksOutlineLevelCollection outlineLevels =
                pdfSaveOptions.getOutlineOptions().getBookmarksOutlineLevels();
        String bookmarkName = BOOKMARK_PREFIX + UUID.randomUUID().toString().replace("-", "");
        builder.startBookmark(bookmarkName);
        generateContents(builder, contentsName);
        builder.endBookmark(bookmarkName);
        outlineLevels.add(bookmarkName, 1);
        return outlineLevels;
    }

    /**
     * Inserts one document: its title as a heading of headingLevel (none for level 0 or a blank
     * title), then its HTML.
     *
     * @param builder         builder at the insert position
     * @param htmlDocumentDto the document
     * @param headingLevel    heading level of the title, 0 for none
     * @param htmlStr         sanitized HTML of the document
     */
    public static void insertDocument(DocumentBuilder builder, HtmlDocumentDto htmlDocumentDto, int headingLevel,
            String htmlStr) {
        insertTitle(builder, htmlDocumentDto, headingLevel);
        insertHtml(builder, htmlDocumentDto, htmlStr);
    }

    /**
     * Like insertDocument, with a bookmark on the title that the PDF outline lists at headingLevel.
     *
     * @param builder         builder at the insert position
     * @param outlineLevels   PDF outline levels
     * @param htmlDocumentDto the document
     * @param headingLevel    heading level of the title, 0 for none
     * @param htmlStr         sanitized HTML of the document
     */
    public static void insertDocumentWithBookmark(DocumentBuilder builder, BookmarksOutlineLevelCollection outlineLevels,
            HtmlDocumentDto htmlDocumentDto, int headingLevel, String htmlStr) {
        if (hasTitle(htmlDocumentDto, headingLevel) && outlineLevels != null) {
            String bookmarkName = BOOKMARK_PREFIX + UUID.randomUUID().toString().replace("-", "");
            builder.startBookmark(bookmarkName);
            insertTitle(builder, htmlDocumentDto, headingLevel);
            builder.endBookmark(bookmarkName);
            outlineLevels.add(bookmarkName, Math.min(headingLevel, MAX_HEADING_LEVEL));
        } else {
            insertTitle(builder, htmlDocumentDto, headingLevel);
        }
        insertHtml(builder, htmlDocumentDto, htmlStr);
    }

    /**
     * Final touches once every document is in: the table-of-contents styles and the fields.
     *
     * @param fileName              name of the exported file
     * @param document              the document
     * @param builder               its builder
     * @param isSettingTocLinkStyle true to show contents entries as blue underlined links
     */
    public static void setCompleteStyle(String fileName, Document document, DocumentBuilder builder,
            boolean isSettingTocLinkStyle) {
        builder.moveToDocumentEnd();
        StyleUtils.setTocStyle(document, isSettingTocLinkStyle);
        document.updateFields();
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Html convert complete style of {0}.", fileName);
    }

    /**
     * Rewrites text in symbol fonts (private-use code points U+F020-U+F0FF) to plain characters,
     * since the PDF fonts carry no symbol glyphs there: the bullet becomes U+2022, others their
     * low byte.
     *
     * @param document the document
     */
    public static void replaceSymbolFontForPdf(Document document) {
        for (Node node : document.getChildNodes(NodeType.RUN, true)) {
            Run run = (Run) node;
            String text = run.getText();
            if (StringUtils.isEmpty(text) || !hasPrivateSymbol(text)) {
                continue;
            }
            StringBuilder sb = new StringBuilder(text.length());
            for (char ch : text.toCharArray()) {
                if (ch == SYMBOL_BULLET) {
                    sb.append('\u2022');
                } else if (ch >= PRIVATE_SYMBOL_START && ch <= PRIVATE_SYMBOL_END) {
                    sb.append((char) (ch - 0xF000));
                } else {
                    sb.append(ch);
                }
            }
            run.setText(sb.toString());
            if (Strings.CI.equalsAny(run.getFont().getName(), "Symbol", "Wingdings")) {
                run.getFont().setName(null);
            }
        }
    }

    private static boolean hasPrivateSymbol(String text) {
        return text.chars().anyMatch(ch -> ch >= PRIVATE_SYMBOL_START && ch <= PRIVATE_SYMBOL_END);
    }

    private static boolean hasTitle(HtmlDocumentDto htmlDocumentDto, int headingLevel) {
        return headingLevel > 0 && htmlDocumentDto != null && StringUtils.isNotBlank(htmlDocumentDto.getDocTitleName());
    }

    private static void insertTitle(DocumentBuilder builder, HtmlDocumentDto htmlDocumentDto, int headingLevel) {
        if (!hasTitle(htmlDocumentDto, headingLevel)) {
            return;
        }
        Paragraph heading = builder.insertParagraph();
        builder.getParagraphFormat().clearFormatting();
        heading.getParagraphFormat().setStyleIdentifier(Math.min(headingLevel, MAX_HEADING_LEVEL));
        heading.getParagraphFormat().setSpaceBefore(12);
        heading.getParagraphFormat().setSpaceAfter(6);
        Run run = new Run(builder.getDocument(), htmlDocumentDto.getDocTitleName());
        run.getFont().setBold(true);
        heading.appendChild(run);
    }

    private static void insertHtml(DocumentBuilder builder, HtmlDocumentDto htmlDocumentDto, String htmlStr) {
        if (StringUtils.isBlank(htmlStr)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Html of document {0} is empty.",
                    htmlDocumentDto == null ? "" : htmlDocumentDto.getDocRelativeName());
            return;
        }
        builder.getParagraphFormat().clearFormatting();
        builder.insertHtml(htmlStr);
    }
}
