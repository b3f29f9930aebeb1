/*
 * SAX handler that builds one TopicMetaDto per <topic> element, taking its id, its name (checked
 * by IcsStringUtils.checkParam with a limit of 1024) and the url attribute of a <content> element
 * met while that topic is open. A flag marks whether a topic is open, so a <content> outside any
 * topic is ignored. Each topic is added to the list only when its end tag arrives.
 */
package com.huawei.support.icscbb.contentparse.parser;

import com.huawei.support.icscbb.contentparse.dto.TopicMetaDto;
import com.huawei.support.icscbb.security.util.IcsStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse topic meta xml file.
 */
public class TopicMetaSaxParser extends DefaultHandler {
    private List<TopicMetaDto> topicMetas = new ArrayList<>();
    /**
     * The topic being built; it is set at each <topic> start and stays referenced after it is
     * added.
     */
    private TopicMetaDto topicMeta;
    private boolean isTopicTag = false;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (Objects.isNull(attributes)) {
            return;
        }

        if (Strings.CS.equals(qName, "topic")) {
            topicMeta = new TopicMetaDto();
            topicMeta.setTopicId(attributes.getValue("id"));
            topicMeta.setName(IcsStringUtils.checkParam(attributes.getValue("name"), 1024));
            isTopicTag = true;
        }
        // If one topic holds several <content> elements, each overwrites the url, so the last one
        // wins.
        if (isTopicTag && Strings.CS.equals(qName, "content")) {
            topicMeta.setUrl(attributes.getValue("url"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Adding on the end tag means the url from any child <content> is already set. Clearing
        // the flag makes later <content> elements outside a topic leave this one alone.
        if (Strings.CS.equals(qName, "topic")) {
            topicMetas.add(topicMeta);
            isTopicTag = false;
        }
    }

    public List<TopicMetaDto> getTopicMetas() {
        return topicMetas;
    }

}
