/*
 * Counts the `topic` elements in the navi file whose path is given in the context under
 * "vfNaviPath". `parseNaviXml` streams the file through a SAX parser with this object as listener,
 * and `invoke` increments `topicCount` for each element named exactly "topic". The count is read
 * through the generated getter after parsing.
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

import lombok.Getter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * vf topic handler
 *
 */
@Getter
public class VfNaviTopicHandler implements EventListener {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(VfNaviTopicHandler.class);

    /**
     * Never reset before a successful parse, so parsing twice on one instance adds both counts
     * together.
     */
    private int topicCount;

    @Override
    public void invoke(String name, Attributes attributes, ParserContext parserContext) {
        if (!Strings.CS.equals(name, "topic")) {
            return;
        }
        topicCount++;
    }

    /**
     * 解析 Vf 的 navi 文件
     * @param parserContext 上下文
     */
    public void parseNaviXml(ParserContext parserContext) {
        File naviXmlFile = FileUtils.getFile(parserContext.getStringValue("vfNaviPath"));
        // A missing file is only logged and leaves the count as it was.
        if (naviXmlFile == null || !naviXmlFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Vf navi.xml not exists.");
            return;
        }
        try (InputStream inputStream = FileUtils.openInputStream(naviXmlFile)) {
            // The parser gets a fresh context; the caller's context is used only to find the file.
            XmlSaxParser xmlSaxParser = new XmlSaxParser(this, new ParserContext());
            SAXParserUtils.parseXml(inputStream, xmlSaxParser);
        } catch (IOException | SAXException e) {
            // 文件解析错误时topic数置为0
            topicCount = 0;
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Vf parse navi.xml error", e);
        }

    }

    @Override
    public void invokeAfter(String name, ParserContext parserContext) {
    }
}
