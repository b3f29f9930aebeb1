/*
 * Reads resources/navi.xml from the zip archive named by the context's path entry with a SAX
 * parser and turns each topic element that has a non-blank url into one flat topic line, then
 * writes all lines to the context's savePath in a single call. invoke and invokeAfter track
 * nesting depth in level and store each depth's txt in naviMap, so getNaviPath can build the chain
 * of ancestor titles joined by ">". Each accepted url, lowercased and prefixed with "resources/",
 * also goes into the navi bloom filter. The builder, count and level live in the instance, and
 * nothing here resets them between calls.
 */
package com.huawei.support.icscbb.commonsearch.index.listener.impl;

import com.huawei.support.icscbb.commonsearch.index.bloom.HdxBloomFilterHandler;
import com.huawei.support.icscbb.commonsearch.index.util.IndexFileUtils;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.text.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Hdx导航页文件解析归集文件
 *
 */
public class HdxNaviTopicHandler implements EventListener {
    /**
     * 日志工具
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxNaviTopicHandler.class);

    /**
     * Eight placeholders, each filled with an XML-escaped value; invoke always passes "0" for
     * topicType, and every line ends with the platform line separator so the lines can be appended
     * one after another.
     */
    private static final String TOPIC_NODE_TEMPLATE = "<topic id=\"%s\" txt=\"%s\" url=\"%s\" libId=\"%s\" libVersion=\"%s\" topicPath=\"%s\" isLargePage=\"%s\" topicType=\"%s\"></topic>"
            + System.lineSeparator();

    /**
     * bloom过滤器
     */
    @Getter
    private final HdxBloomFilterHandler hdxBloomFilterHandler;

    /**
     * 导航路径
     */
    @Getter
    private final Map<Integer, String> naviMap = new HashMap<>();

    /**
     * 归集内容字符串builder
     */
    @Getter
    private final StringBuilder naviTopicBuilder = new StringBuilder(2000);

    /**
     * 归集topic的个数
     */
    @Getter
    private int topicCount;

    /**
     * 当前topic在导航中的层级
     */
    @Getter
    private int level;

    /**
     * 构造方法
     *
     * @param hdxBloomFilterHandler hdx布隆过滤器处理器
     */
    public HdxNaviTopicHandler(HdxBloomFilterHandler hdxBloomFilterHandler) {
        this.hdxBloomFilterHandler = hdxBloomFilterHandler;
    }

    /**
     * 解析文件的节点
     *
     * @param name          节点名称
     * @param attributes    节点属性
     * @param parserContext 解析上下文
     */
    @Override
    public void invoke(String name, Attributes attributes, ParserContext parserContext) {
        // Only topic elements change state; invokeAfter also reacts only to topic, which keeps
        // level balanced against the closing tags.
        if (!Strings.CS.equals(name, "topic")) {
            return;
        }
        // 记录topic层级
        level++;
        // 缓存导航所在topic层级以及其名称
        naviMap.put(level, attributes.getValue("txt"));
        // The level and title are recorded before the url check, so a topic without a url still
        // names its descendants' paths, and its closing tag still decrements level.
        String topicId = attributes.getValue("id");

        String url = attributes.getValue("url");
        // A blank url skips the line, the count and the bloom filter entry.
        if (StringUtils.isBlank(url)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Topic[{0}] url is null.", new Object[]{topicId});
            return;
        }
        // 拼接topic节点
        String topicNode = String.format(Locale.ROOT, TOPIC_NODE_TEMPLATE,
                StringEscapeUtils.escapeXml10(topicId),
                StringEscapeUtils.escapeXml10(attributes.getValue("txt")),
                StringEscapeUtils.escapeXml10(url),
                StringEscapeUtils.escapeXml10(attributes.getValue("libId")),
                StringEscapeUtils.escapeXml10(attributes.getValue("libVersion")),
                StringEscapeUtils.escapeXml10(getNaviPath()),
                StringEscapeUtils.escapeXml10(attributes.getValue("isLargePage")), "0");
        // Example: a topic "C" at depth 3 under "A" and "B" gets topicPath "A>B>C".
        naviTopicBuilder.append(topicNode);
        // Counts only topics actually appended, not every topic element seen.
        topicCount++;
        // 将当前topic的url加入导航布隆过滤器
        hdxBloomFilterHandler.addToNaviBloomFilter("resources/" + StringUtils.toRootLowerCase(url));
    }

    /**
     * 解析文件的后置节点
     *
     * @param name          节点名称
     * @param parserContext 解析上下文
     */
    @Override
    public void invokeAfter(String name, ParserContext parserContext) {
        // Returning to the parent depth is enough: deeper naviMap entries stay stale, but the next
        // topic at that depth overwrites its entry before getNaviPath reads up to level.
        if ("topic".equals(name)) {
            // topic层级减一
            level--;
        }
    }

    /**
     * 解析导航文件并将归集的topic写入文件
     *
     * @param parserContext 解析器上下文
     */
    public void createNewTopic(ParserContext parserContext) {
        try (InputStream inputStream = ZipFilePool.getInputStream(parserContext.getStringValue("path"),
                "resources/navi.xml")) {
            // With no navi.xml in the archive nothing is written and topicCount is unchanged.
            if (inputStream == null) {
                return;
            }
            // A fresh context is used for parsing; the caller's context only supplies path and
            // savePath.
            XmlSaxParser xmlSaxParser = new XmlSaxParser(this, new ParserContext());
            SAXParserUtils.parseXml(inputStream, xmlSaxParser);
            // 归集完所有topic后一次写入
            IndexFileUtils.write(parserContext.getStringValue("savePath"), naviTopicBuilder.toString(), true);
        } catch (IOException | SAXException e) {
            // 解析失败时将归集topic计数置为0
            topicCount = 0;
            // Errors from parsing or from the write end here; the count drops to 0 while the
            // builder keeps whatever was appended.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create navi topic inputStream error", e);
        }
    }

    /**
     * 获取当前topic的导航路径
     *
     * @return 导航路径
     */
    private String getNaviPath() {
        // Reads naviMap only for depths 1 through level, so titles from closed branches are
        // ignored.
        StringBuilder topicPathBuilder = new StringBuilder();
        for (int i = 1; i <= level; i++) {
            topicPathBuilder.append(naviMap.get(i));
            topicPathBuilder.append(">");
        }
        String topicPath = topicPathBuilder.toString();
        // Example: level 2 with titles "A" and "B" gives "A>B>", cut to "A>B"; at level 0 the
        // empty string is returned unchanged. A null title is appended as "null".
        return StringUtils.isBlank(topicPath) ? topicPath : topicPath.substring(0, topicPath.length() - 1);
    }
}
