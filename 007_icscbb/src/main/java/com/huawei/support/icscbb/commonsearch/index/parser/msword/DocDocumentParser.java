/*
 * Turns a binary Word document into two stored Lucene fields for indexing: a title and the body
 * text. extract opens the topic stream from the library and topic paths and passes it to getField,
 * which reads it with POI's HWPF document model and WordExtractor. The stream is closed only after
 * getField returns. Any IOException is logged instead of thrown, and the caller gets an empty or
 * partly filled list.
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
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * Doc格式文档解析
 */
public class DocDocumentParser implements DocumentParser {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DocDocumentParser.class);

    @Override
    public List<Field> extract(String libPath, String topicPath, String title) {
        // An IOException thrown here or while closing the stream goes to the catch below; getField
        // handles its own parse errors.
        try (InputStream inputStream = DocumentParserUtils.getTopicInputStream(libPath, topicPath)) {
            return getField(inputStream, topicPath, title);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing doc.", e);
        }
        // Reached only after an IOException; the list is immutable, so callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * 根据输入流生成Field
     *
     * @param inputStream 文档输入流
     * @param topicUrl 文档路径
     * @param title 文档标题
     * @return 标题与内容字段
     */
    public List<Field> getField(InputStream inputStream, String topicUrl, String title) {
        // On success the title field is added first and the content field second.
        List<Field> textFields = new ArrayList<>();
        // A null stream is treated as a missing topic: it is logged and an empty, modifiable list
        // is returned.
        if (inputStream == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]topic not exist:{0}.", new Object[]{topicUrl});
            return textFields;
        }
        // Both the document and the extractor are closed on exit; a stream that cannot be parsed
        // as a Word document throws IOException here, before any field is added.
        try (HWPFDocument hwpfDocument = new HWPFDocument(inputStream);
             WordExtractor extractor = new WordExtractor(hwpfDocument);) {
            // A null, empty or whitespace-only title is replaced by
            // IndexUtils.getFileNameNotSuffix(topicUrl); blank extracted text is indexed as an
            // empty string.
            String docTitle = StringUtils.defaultIfBlank(title, IndexUtils.getFileNameNotSuffix(topicUrl));
            //标题字段
            textFields.add(IndexUtils.getField("t_title", docTitle,
                    Field.Store.YES, TextField.class.getSimpleName()));
            //解析内容
            String docContent = StringUtils.isBlank(extractor.getTextFromPieces()) ? "" : IndexUtils.replaceSpecialCharacter(extractor.getTextFromPieces());
            //content 字段
            textFields.add(IndexUtils.getField("t_content", docContent, Field.Store.YES,
                    TextField.class.getSimpleName()));
        } catch (IOException e) {
            // Fields added before the exception stay in the returned list.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing doc.", e);
        }
        return textFields;
    }
}
