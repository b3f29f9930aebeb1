/*
 * Reads a plain-text topic, detects its character encoding, and stores the decoded text and a
 * title as Lucene fields. The stream from DocumentParserUtils goes to
 * IcsFileUtils.getCharsetMatch. The ICU CharsetMatch it returns then decodes the content into a
 * string. Here the content field is added before the title field.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.txt;

import com.huawei.support.icscbb.commonsearch.index.parser.DocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.util.DocumentParserUtils;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.ibm.icu.text.CharsetMatch;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;

/**
 * Txt文档解析
 */
public class TxtDocumentParser implements DocumentParser {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(TxtDocumentParser.class);

    @Override
    public List<Field> extract(String libPath, String topicPath, String title) {
        // This list is returned on every path, including after a missing topic or an IOException.
        List<Field> textFields = new ArrayList<>();
        try (InputStream inputStream = DocumentParserUtils.getTopicInputStream(libPath, topicPath)) {
            // A null stream means the topic does not exist; it is logged and no fields are
            // returned.
            if (inputStream == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Topic not exist:{0}.", new Object[]{topicPath});
                return textFields;
            }

            //检测编码，转为字符串
            CharsetMatch charset = IcsFileUtils.getCharsetMatch(inputStream);
            // When no charset is detected, an empty string is indexed as content instead of
            // skipping the topic.
            String txtContents = IndexUtils.replaceSpecialCharacter(Objects.isNull(charset) ? "" : charset.getString());
            //content字段
            textFields.add(IndexUtils.getField("t_content", txtContents,
                    Field.Store.YES, TextField.class.getSimpleName()));
            //文档标题字段
            String txtTitle = StringUtils.defaultIfBlank(title, IndexUtils.getFileNameNotSuffix(topicPath));
            // A null, empty or whitespace-only title falls back to
            // IndexUtils.getFileNameNotSuffix(topicPath).
            textFields.add(IndexUtils.getField("t_title", txtTitle,
                    Field.Store.YES, TextField.class.getSimpleName()));
        } catch (IOException e) {
            // Fields added before the exception stay in the list, so a failure while closing the
            // stream still returns both fields.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing txt.", e);
        }

        return textFields;
    }

}
