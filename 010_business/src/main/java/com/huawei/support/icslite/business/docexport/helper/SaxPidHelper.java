/*
 * SAX handler that groups topic ids by the id of their enclosing document element. Topics are
 * collected in order and, when the document closes, copied into the map under its id. getDpPidMap
 * returns the live map once parsing ends.
 */
package com.huawei.support.icslite.business.docexport.helper;

import com.huawei.support.icscbb.util.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * PID解析
 *
 */
public class SaxPidHelper extends DefaultHandler {

    /**
     * TreeMap keeps documents sorted by id; a repeated id replaces the earlier topic list.
     */
    private final Map<String, List<String>> pidMap = new TreeMap<>();

    private String pidId;

    private final List<String> topicList = new ArrayList<>();

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
            throws SAXException {
        if (StringUtils.equalsIgnoreCase(qName, "document")) {
            pidId = attributes.getValue("id");
        }
        // 获取资料项
        if (StringUtils.equalsIgnoreCase(qName, "topic")) {
            topicList.add(attributes.getValue("id"));
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        // 获取资料集，一个PID就是一个手册
        if (StringUtils.equalsIgnoreCase(qName, "document")) {
            // A copy is stored because topicList is cleared and reused for the next document;
            // topics outside any document go to the next document that closes.
            pidMap.put(pidId, new ArrayList<>(topicList));
            pidId = "";
            topicList.clear();
        }
    }

    public Map<String, List<String>> getDpPidMap() {
        return pidMap;
    }

}
