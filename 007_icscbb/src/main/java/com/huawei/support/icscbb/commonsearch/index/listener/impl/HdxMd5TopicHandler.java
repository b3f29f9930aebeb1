/*
 * Converts the item entries of a library's resources/md5.xml into topic XML lines and writes them
 * to the file named by the context's savePath. createNewTopic opens the zip entry and runs a SAX
 * parse with this handler; invoke accepts an item only if it has a URL, a hdxtask parser exists
 * for its document type, and the filter handler does not already list it. Accepted items are
 * XML-escaped, appended to md5TopicBuilder and counted. After parsing, the builder is written in a
 * single call.
 */
package com.huawei.support.icscbb.commonsearch.index.listener.impl;

import com.huawei.support.icscbb.commonsearch.index.bloom.HdxBloomFilterHandler;
import com.huawei.support.icscbb.commonsearch.index.parser.ParserFactory;
import com.huawei.support.icscbb.commonsearch.index.util.IndexFileUtils;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.xml.sax.XmlSaxParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.text.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * hdx库独特的消息处理器
 * 
 */
@Getter
@RequiredArgsConstructor
public class HdxMd5TopicHandler implements EventListener {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxMd5TopicHandler.class);

    /**
     * Placeholders in order: id, txt, url, libId, libVersion, topicPath, topicType; each line ends
     * with the platform line separator, so topics are written one per line.
     */
    private static final String TOPIC_NODE_TEMPLATE = "<topic id=\"%s\" txt=\"%s\" url=\"%s\" libId=\"%s\" libVersion=\"%s\" topicPath=\"%s\" topicType=\"%s\"></topic>"
            + System.lineSeparator();

    /**
     * Accumulates every accepted topic line until createNewTopic writes them out.
     */
    private final StringBuilder md5TopicBuilder = new StringBuilder(1000);

    /**
     * 过滤器
     */
    private final HdxBloomFilterHandler hdxBloomFilterHandler;

    /**
     * Number of accepted topics, readable through the Lombok getter.
     */
    private int topicCount;

    @Override
    public void invoke(String name, Attributes attributes, ParserContext parserContext) {
        if (!Strings.CS.equals(name, "item")) {
            return;
        }
        String topicId = attributes.getValue("id");
        String topicUrl = attributes.getValue("url");
        if (StringUtils.isBlank(topicUrl)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Topic[{0}] url is null.", topicId);
            return;
        }
        // 不合法跳过
        if (ParserFactory.getInstance().get("hdxtask", IndexUtils.getDocType(topicUrl)) == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Topic[{0}] url[{1}] is illegal.", topicId, topicUrl);
            return;
        }
        // The filter key is the URL lowercased with the root locale under resources/, e.g.
        // Topics/A.HTML becomes resources/topics/a.html; the written topic keeps the original URL.
        String resourceUrl = "resources/" + StringUtils.toRootLowerCase(topicUrl);
        // 存在则跳过
        if (hdxBloomFilterHandler != null && hdxBloomFilterHandler.naviContains(resourceUrl)) {
            return;
        }
        // txt and topicPath are empty and topicType is always 1; libId and libVersion come from
        // the parse context.
        String topicNode = String.format(Locale.ROOT, TOPIC_NODE_TEMPLATE, StringEscapeUtils.escapeXml10(topicId),
                StringEscapeUtils.escapeXml10(""),
                StringEscapeUtils.escapeXml10(topicUrl),
                StringEscapeUtils.escapeXml10(parserContext.getStringValue("libId")),
                StringEscapeUtils.escapeXml10(parserContext.getStringValue("libVersion")), "", "1");
        md5TopicBuilder.append(topicNode);
        topicCount++;
    }

    @Override
    public void invokeAfter(String name, ParserContext parserContext) {
    }

    /**
     * 创建hdx库特有的topic树索引
     * 
     * @param parserContext 上下文
     */
    public void createNewTopic(ParserContext parserContext) {
        // Reads resources/md5.xml from the zip at the context's path; if the entry is absent, the
        // method returns without writing.
        try (InputStream inputStream = ZipFilePool.getInputStream(
                parserContext.getStringValue("path"), "resources/md5.xml")) {
            if (inputStream == null) {
                return;
            }
            // 解析主题树并创建index
            XmlSaxParser xmlSaxParser = new XmlSaxParser(this, parserContext);
            SAXParserUtils.parseXml(inputStream, xmlSaxParser);
            IndexFileUtils.write(parserContext.getStringValue("savePath"),
                    md5TopicBuilder.toString(), true);
        } catch (IOException | SAXException e) {
            // A read or parse failure zeroes topicCount but leaves md5TopicBuilder as it is.
            topicCount = 0;
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create md5 topic inputStream error", e);
        }
    }
}
