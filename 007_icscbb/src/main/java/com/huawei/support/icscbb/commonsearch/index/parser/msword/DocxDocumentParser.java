/*
 * Turns a .docx Word document into stored title and content fields for Lucene. extract opens the
 * topic stream and passes it to getXwpfDocument. That method builds an XWPF document, clears every
 * header and footer, and wraps the document in an extractor, so header and footer text never
 * reaches the index. A null extractor stands for a missing topic. IOExceptions are logged, and
 * extract returns whatever list it has collected so far.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.msword;

import com.huawei.support.icscbb.commonsearch.index.parser.DocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.util.DocumentParserUtils;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;

/**
 * Docx格式文档解析
 */
public class DocxDocumentParser implements DocumentParser {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DocxDocumentParser.class);

    @Override
    public List<Field> extract(String libPath, String topicPath, String title) {
        // This one list is returned on every path, so callers always get a modifiable list, even
        // after a failure.
        List<Field> textFields = new ArrayList<>();
        try (InputStream inputStream = DocumentParserUtils.getTopicInputStream(libPath, topicPath)) {
            // The nested block closes the extractor before the stream. A null extractor is allowed
            // as a try-with-resources resource and is simply not closed.
            try (XWPFWordExtractor extractor = getXwpfDocument(inputStream)) {
                if (extractor == null) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Topic not exist:{0}.", new Object[]{topicPath});
                    return textFields;
                }
                // A null, empty or whitespace-only title falls back to
                // IndexUtils.getFileNameNotSuffix(topicPath). Blank extracted text becomes an
                // empty content string.
                String docxTitle = StringUtils.defaultIfBlank(title, IndexUtils.getFileNameNotSuffix(topicPath));
                //标题字段
                textFields.add(IndexUtils.getField("t_title", docxTitle,
                        Field.Store.YES, TextField.class.getSimpleName()));
                //解析内容
                String docxContent = StringUtils.isBlank(extractor.getText()) ? "" : IndexUtils.replaceSpecialCharacter(extractor.getText());
                //content 字段
                textFields.add(IndexUtils.getField("t_content", docxContent,
                        Field.Store.YES, TextField.class.getSimpleName()));
            }
        } catch (IOException e) {
            // Fields added before the failure stay in the list.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing docx.", e);
        }
        return textFields;
    }

    /**
     * Returns null for a null stream. Otherwise it parses the whole package and clears each header
     * and footer in place before wrapping the document, so a later getText call finds no header or
     * footer text. An unreadable package throws IOException to extract.
     */
    private XWPFWordExtractor getXwpfDocument(InputStream docxInputStream) throws IOException {
        if (docxInputStream == null) {
            return null;
        }
        XWPFDocument xwpfDocument = new XWPFDocument(docxInputStream);
        List<XWPFHeader> xwpfHeaders = xwpfDocument.getHeaderList();
        xwpfHeaders.forEach(XWPFHeaderFooter::clearHeaderFooter);
        List<XWPFFooter> xwpfFooters = xwpfDocument.getFooterList();
        xwpfFooters.forEach(XWPFHeaderFooter::clearHeaderFooter);
        return new XWPFWordExtractor(xwpfDocument);
    }

}
