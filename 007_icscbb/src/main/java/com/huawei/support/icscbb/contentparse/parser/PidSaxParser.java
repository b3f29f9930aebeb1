/*
 * SAX handler that records every <topic> element of a PID file as a TopicMetaDto holding its id
 * and its name, with the name checked by IcsStringUtils.checkParam against a limit of 1024.
 * Elements are collected flat in document order, and nesting is ignored. PidUtils parses a PID
 * entry with it and keeps only the ids.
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
 * Parse PID files.
 */
public class PidSaxParser extends DefaultHandler {

    private List<TopicMetaDto> topicList = new ArrayList<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (Objects.isNull(attributes)) {
            return;
        }
        // A case-sensitive match on the qualified name, so "Topic" or a prefixed "x:topic" is
        // skipped.
        if (Strings.CS.equals(qName, "topic")) {
            TopicMetaDto topicMetaDto = new TopicMetaDto();
            topicMetaDto.setTopicId(attributes.getValue("id"));
            topicMetaDto.setName(IcsStringUtils.checkParam(attributes.getValue("name"), 1024));
            topicList.add(topicMetaDto);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
    }

    /**
     * Returns the live list filled during parsing, so read it only after the parse has returned.
     */
    public List<TopicMetaDto> getTopicList() {
        return topicList;
    }

}
