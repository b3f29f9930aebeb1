/*
 * Parses the topic metadata XML from the package and stores the topic list on the shared
 * ContentDto, where the XML writer later matches topics to pids. A null zip file returns the topic
 * parameter error code without reading anything. A read or parse failure is logged and returns the
 * topic SAX error code, and the stored topic list is left unchanged.
 */
package com.huawei.support.icscbb.contentparse.handler;

import com.huawei.support.icscbb.contentparse.constant.ContentConstants;
import com.huawei.support.icscbb.contentparse.constant.StateConstants;
import com.huawei.support.icscbb.contentparse.dto.ContentDto;
import com.huawei.support.icscbb.contentparse.parser.TopicMetaSaxParser;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.xml.sax.SAXException;

/**
 * 解析topic_meta.xml文件
 * <p>
 *
 */
public class TopicMetaHandler extends IcsParseHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(TopicMetaHandler.class);

    @Override
    public int doHandle(ZipFile zipFile, ContentDto contentDto) {
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ZipFile can not be empty.");
            return StateConstants.CONTENT_PARSE_TOPICMETA_PARAMETER_ERROR;
        }
        // Stays 0 unless the catch below replaces it with the SAX error code.
        int result = 0;
        // Try-with-resources closes the stream whether parsing succeeds or throws, and the list is
        // stored only after parsing completes.
        try (InputStream input = ZipFileUtils.getInput(zipFile, ContentConstants.TOPIC_META_FILE_PATH)) {
            TopicMetaSaxParser topicMetaParser = new TopicMetaSaxParser();
            SAXParserUtils.parseXml(input, topicMetaParser);
            contentDto.setTopicMetas(topicMetaParser.getTopicMetas());
        } catch (SAXException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Parse file topic_meta.xml error.", e);
            result = StateConstants.CONTENT_PARSE_TOPICMETA_SAX_ERROR;
        }

        return result;
    }
}
