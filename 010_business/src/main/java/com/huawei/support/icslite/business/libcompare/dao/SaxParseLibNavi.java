/*
 * Collects the topic elements of a navigation XML, streamed through SAX, into a JSON array string
 * built by hand. Each topic start flushes the pending object into the result. It then lets the
 * strategy chosen at construction decide whether to open a new object from the attributes, and
 * pushes the topic's position on a stack that endElement pops, so the stack mirrors topic nesting.
 * Non-topic elements only record their position. endDocument must run before getTopicStr, because
 * it flushes the last object and closes the array.
 */
package com.huawei.support.icslite.business.libcompare.dao;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.navi.NaviUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareConstants;
import com.huawei.support.icslite.business.libcompare.enums.XmlPropertyMappingEnum;
import com.huawei.wsf.core.HWDecoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.function.Consumer;

import org.apache.commons.lang3.ObjectUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParseLibNavi extends DefaultHandler {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SaxParseLibNavi.class);
    /**
     * 记录位置关系
     */
    private final Stack<String> parents = new Stack<>();
    /**
     * Position whose direct child topics the child-node strategy keeps; it is compared with the
     * top of the parents stack.
     */
    private final String targetPosition;
    /**
     * 最终解析结果
     */
    private final StringBuffer topicResultSb = new StringBuffer();
    /**
     * 存放解析一个Topic节点的临时结果
     */
    private final StringBuffer topicSb = new StringBuffer();
    private final String strategy;
    /**
     * True from a topic's start until its end and read when the pending object is flushed, so a
     * topic flushed by a nested topic's start gets true, while one that closed first gets false.
     */
    private boolean isParent;
    /**
     * Position attribute of the latest non-topic element, or null when it has none; the
     * first-level strategy compares ICS topics' parentPosition against it.
     */
    private String rootPosition;
    /**
     * 解析策略：1 一级节点，2 目标位置的子节点，3 全部节点
     */
    private final transient Map<String, Consumer<Attributes>> TOPIC_CONSUMER_HASH_MAP = new HashMap<>();

    /**
     * Registers one handler per strategy constant; a strategy with no entry creates no objects,
     * while nesting and isParent tracking still run.
     */
    public SaxParseLibNavi(String strategy, String position) {
        this.strategy = strategy;
        this.isParent = false;
        this.topicResultSb.setLength(0);
        this.topicResultSb.append("[");
        this.targetPosition = position;
        this.TOPIC_CONSUMER_HASH_MAP.put(LibCompareConstants.STRATEGY_FIRST_LEVEL, this::processFirstLevelNode);
        this.TOPIC_CONSUMER_HASH_MAP.put(LibCompareConstants.STRATEGY_CHILD_NODE, this::processChildNode);
        this.TOPIC_CONSUMER_HASH_MAP.put(LibCompareConstants.STRATEGY_ALL_NODE, this::processAllNode);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A non-topic element only updates rootPosition; no object is built for it.
        if (!StringUtils.equals("topic", qName)) {
            rootPosition = attributes.getValue("position");
            return;
        }
        // The previous pending object is flushed first, so its isParent still shows whether this
        // topic opened inside it.
        addTopic();
        isParent = true;
        Consumer<Attributes> attributesConsumer = TOPIC_CONSUMER_HASH_MAP.get(strategy);
        if (ObjectUtils.isNotEmpty(attributesConsumer)) {
            attributesConsumer.accept(attributes);
        }
        // Pushed after the strategy runs, so processChildNode sees the enclosing topic's position
        // rather than this one's.
        parents.push(attributes.getValue("position"));
    }

    private void processFirstLevelNode(Attributes attributes) {
        String topicDocId = attributes.getValue("topicDocId");
        // Topics whose topicDocId starts with ICS, ignoring case, are first level when
        // parentPosition equals rootPosition; others are first level when their position has no
        // dot, e.g. "3" but not "3.1".
        if (StringUtils.startsWithIgnoreCase(topicDocId, "ICS")) {
            String parentPosition = attributes.getValue("parentPosition");
            if (StringUtils.equalsIgnoreCase(parentPosition, rootPosition)) {
                creatTopic(attributes);
            }
        } else {
            String position = attributes.getValue("position");
            if (!StringUtils.contains(position, ".")) {
                creatTopic(attributes);
            }
        }
    }

    private void processChildNode(Attributes attributes) {
        if (!parents.empty() && StringUtils.equals(parents.peek(), targetPosition)) {
            creatTopic(attributes);
        }
    }

    private void processAllNode(Attributes attributes) {
        creatTopic(attributes);
    }


    /**
     * Opens an object in topicSb with one "key":"value", pair per mapping constant, reading each
     * value from the create-time attribute name and writing it under the query-time key; addTopic
     * closes it.
     */
    private void creatTopic(Attributes attributes) {
        topicSb.append("{");
        for (XmlPropertyMappingEnum queryNewXmlMapper : XmlPropertyMappingEnum.values()) {
            String attrKeyWhenQuery = queryNewXmlMapper.getAttrKeyWhenQuery();
            appendTopicAttr(attrKeyWhenQuery, attributes.getValue(queryNewXmlMapper.getAttrKeyWhenCreate()));
        }
    }

    private void appendTopicAttr(String attrKey, String attrValue) {
        // Every attribute gets special-character handling, but name and targetTxt skip the HTML
        // decoding that all other keys receive.
        String value = NaviUtils.handlerSpecialCharacter(attrValue);
        if (!StringUtils.equalsAny(attrKey, "name", "targetTxt")) {
            value = HWDecoder.decodeForHTML(value);
        }
        topicSb.append(String.format(Locale.ENGLISH, "\"%s\":\"%s\",", attrKey, value));
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (StringUtils.equals(qName, "topic")) {
            // Matches the push in startElement, so each topic end removes its own position.
            parents.pop();
            isParent = false;
        } else {
            CodeCCUtils.INSTANCE.warnLog(log, "EndElement unKnow qName:{0} ", qName);
        }
    }


    @Override
    public void endDocument() {
        // Flushes the last pending object; the replace then swaps the trailing comma for ], and
        // with no objects the lone [ becomes ], which getTopicStr treats as empty.
        addTopic();
        // 将末尾多余的逗号替换为数组结束符
        topicResultSb.replace(topicResultSb.length() - 1, topicResultSb.length(), "]");
    }

    private void addTopic() {
        if (topicSb.length() <= 0) {
            return;
        }
        topicSb.append(String.format(Locale.ENGLISH, "\"isParent\":\"%s\"", isParent));
        topicSb.append("},");
        topicResultSb.append(topicSb);
        topicSb.setLength(0);
    }

    public String getTopicStr() {
        // A length of 1 means only a bracket is present, so an empty JSON array from the library
        // is returned instead; before endDocument the string has no closing bracket.
        if (topicResultSb.length() <= 1) {
            return JSON.toJSONString(Collections.emptyList());
        }
        return topicResultSb.toString();
    }
}
