/*
 * Collects the id attribute of every `topic` element in the navi file whose path is given in the
 * context under "vfNaviPath". `parseVfNaviXml` streams the file through a SAX parser with this
 * object as listener, and `invoke` adds each non-blank id to `topicIdSet`. Callers read the set
 * through the generated getter once parsing has finished.
 */
package com.huawei.support.icscbb.commonsearch.index.listener.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.xml.sax.XmlSaxParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * vf topic list handler
 * 收集Vf navi.xml中所有topic的id
 *
 */
@Getter
public class VfXmlTopicSetHandler implements EventListener {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(VfXmlTopicSetHandler.class);

    /**
     * Never cleared, so ids from repeated parses on one instance accumulate. The getter hands out
     * this same set object.
     */
    private final Set<String> topicIdSet = new HashSet<>();

    @Override
    public void invoke(String name, Attributes attributes, ParserContext parserContext) {
        // The element name must be exactly "topic", case-sensitively.
        if (!Strings.CS.equals(name, "topic")) {
            return;
        }
        String topicId = attributes.getValue("id");
        // Topics without an id or with a blank id are skipped; duplicate ids collapse into one set
        // entry.
        if (StringUtils.isBlank(topicId)) {
            return;
        }
        topicIdSet.add(topicId);
    }

    public void parseVfNaviXml(ParserContext parserContext) {
        File naviXmlFile = FileUtils.getFile(parserContext.getStringValue("vfNaviPath"));
        // The path is logged so the missing file can be located; the set stays as it was.
        if (naviXmlFile == null || !naviXmlFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Get vf topicList but vf navi.xml not exists,xml path is {0}.", parserContext.getStringValue("vfNaviPath"));
            return;
        }
        try (InputStream inputStream = FileUtils.openInputStream(naviXmlFile)) {
            // A fresh context is used for parsing; the caller's context only supplies the file
            // path.
            XmlSaxParser xmlSaxParser = new XmlSaxParser(this, new ParserContext());
            SAXParserUtils.parseXml(inputStream, xmlSaxParser);
        } catch (IOException | SAXException e) {
            // Unlike the count handler, a failure does not clear anything, so ids collected before
            // the error stay in the set.
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Get vf topicList but vf parse navi.xml error,path is {0}", e, parserContext.getStringValue("vfNaviPath"));
        }
    }

    @Override
    public void invokeAfter(String name, ParserContext parserContext) {
    }
}
