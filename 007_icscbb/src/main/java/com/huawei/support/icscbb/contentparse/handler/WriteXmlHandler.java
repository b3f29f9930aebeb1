/*
 * Writes a search XML file to the output path in ContentDto from the profile, pid and topic data
 * that earlier handlers stored there. doHandle binds a SAX TransformerHandler to the file stream,
 * and writeXml then sends events in a fixed order: the searchinfo root, documentInfo, one pidInfo
 * per pid with its topics, and then the root is closed. The private write methods use the handler
 * field, so they work only inside doHandle.
 */
package com.huawei.support.icscbb.contentparse.handler;

import com.huawei.support.icscbb.contentparse.constant.ContentConstants;
import com.huawei.support.icscbb.contentparse.dto.ContentDto;
import com.huawei.support.icscbb.contentparse.dto.PidMetaDto;
import com.huawei.support.icscbb.contentparse.dto.ProfileDto;
import com.huawei.support.icscbb.contentparse.dto.TopicMetaDto;
import com.huawei.support.icscbb.contentparse.util.PidUtils;
import com.huawei.support.icscbb.contentparse.util.TopicContentUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.CharUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.SAXException;

/**
 * 解析资源包信息并生成xml文件
 * <p>
 *
 */
public class WriteXmlHandler extends IcsParseHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(WriteXmlHandler.class);

    /**
     * Sent as a text event right after startDocument, so a line break comes before the searchinfo
     * root.
     */
    private static final char LINE_SEPARATOR = '\n';

    /**
     * Assigned anew on every doHandle call and used by all private write methods during that call.
     */
    private TransformerHandler handler;

    @Override
    public int doHandle(ZipFile zipFile, ContentDto contentDto) {
        SAXTransformerFactory factory = null;
        // A factory without SAX support is rejected with -1; the instance that gets cast is a
        // second, fresh factory from another newInstance call.
        if (SAXTransformerFactory.newInstance() instanceof SAXTransformerFactory) {
            factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        }
        if (factory == null) {
            return -1;
        }
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");

        // Stays -1 when the handler cannot be configured or the file cannot be opened; otherwise
        // it takes the code from writeXml.
        int result = -1;
        // Commons IO creates missing parent directories and overwrites an existing file, and the
        // stream closes only after writeXml has ended the document.
        try (OutputStream outputStream = FileUtils.openOutputStream(new File(contentDto.getOutputXmlPath()))) {
            handler = factory.newTransformerHandler();
            Transformer transformer = handler.getTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");

            handler.setResult(new StreamResult(outputStream));
            result = writeXml(zipFile, contentDto);
        } catch (TransformerConfigurationException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "WriteXmlHandler handle error.", e);
        }
        return result;
    }

    /**
     * The profile, every profile field and both lists must be non-null, because a null throws a
     * NullPointerException, which is not caught here. A SAX or I/O error returns -1 and can leave
     * a partly written file.
     */
    private int writeXml(ZipFile zipFile, ContentDto contentDto) {
        try {
            start();
            ProfileDto profileDto = contentDto.getProfileDto();
            handler.startElement("", "", "documentInfo", null);
            addElement("projectid", profileDto.getProjectId());
            addElement("documentLibName", profileDto.getResourceLibName());
            addElement("issuedate", profileDto.getIssueDate());
            addElement("lang", profileDto.getLang());
            // The {docid} text is written literally. With context path "/s" and lang "en", the
            // value is "/s/carrierics/hwics.do?from=prettysearch&nid={docid}&lang=en", and the
            // transformer writes & as &amp;.
            addElement("URLLink", contentDto.getContextPath() + "/carrierics/hwics.do?from=prettysearch&nid={docid}&lang=" + profileDto.getLang());
            handler.endElement("", "", "documentInfo");

            List<PidMetaDto> pidMetaDtoList = contentDto.getPidMetas();
            List<TopicMetaDto> topicMetaList = contentDto.getTopicMetas();

            writePids(zipFile, pidMetaDtoList, topicMetaList);

            end();
        } catch (SAXException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Write xml error.", e);
            return -1;
        }
        return 0;
    }

    /**
     * An empty pid list still yields an empty pidsInfo element.
     */
    private void writePids(ZipFile zipFile, List<PidMetaDto> pidMetaDtoList, List<TopicMetaDto> topicMetaList) throws SAXException {
        handler.startElement("", "", "pidsInfo", null);

        for (PidMetaDto pidMetaDto : pidMetaDtoList) {
            handler.startElement("", "", "pidInfo", null);
            addElement("pidId", pidMetaDto.getPidId());
            addElement("pidName", pidMetaDto.getName());

            writeTopics(zipFile, topicMetaList, pidMetaDto.getPidId());

            handler.endElement("", "", "pidInfo");
        }
        handler.endElement("", "", "pidsInfo");
    }

    private void writeTopics(ZipFile zipFile, List<TopicMetaDto> fullTopicList, String pidId) throws SAXException {
        // A pid with a null or empty topic list gets no topicsInfo element at all.
        List<String> currentPidTopicList = PidUtils.getPidTopics(zipFile, pidId);
        if (CollectionUtils.isEmpty(currentPidTopicList)) {
            return;
        }
        handler.startElement("", "", "topicsInfo", null);
        // Loops over the full topic list and filters by this pid, so topics follow metadata order,
        // and a pid topic id absent from the metadata is skipped. With 100 metas, 100 contains
        // checks run for each pid.
        for (TopicMetaDto topicMetaDto : fullTopicList) {
            if (!currentPidTopicList.contains(topicMetaDto.getTopicId())) {
                continue;
            }
            handler.startElement("", "", "topicInfo", null);
            addElement("topicId", topicMetaDto.getTopicId());
            addElement("topicName", topicMetaDto.getName());
            String content = TopicContentUtils.getTopicContent(zipFile, ContentConstants.RESOURCES_DIR + topicMetaDto.getUrl());
            addElement("content", extractContent(content));
            handler.endElement("", "", "topicInfo");
        }
        handler.endElement("", "", "topicsInfo");
    }

    /**
     * Writes content as one text event between the start and end of node, with no attributes; a
     * null content throws a NullPointerException.
     */
    private void addElement(String node, String content) throws SAXException {
        handler.startElement("", "", node, null);
        handler.characters(content.toCharArray(), 0, content.length());
        handler.endElement("", "", node);
    }

    private void start() throws SAXException {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Write xml begins.");
        handler.startDocument();
        handler.characters(CharUtils.toString(LINE_SEPARATOR).toCharArray(), 0, CharUtils.toString(LINE_SEPARATOR).length());
        handler.startElement("", "", "searchinfo", null);
    }

    private void end() throws SAXException, IOException {
        handler.endElement("", "", "searchinfo");
        handler.endDocument();
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Write xml ends.");
    }

    /**
     * Returns the visible body text; the transformer escapes it when writing. Blank input, or a document without a
     * body, gives "".
     */
    private String extractContent(String content) {
        if (StringUtils.isBlank(content)) {
            return "";
        }
        Document doc = Jsoup.parse(content);
        Elements footerNavBars = doc.getElementsByClass("footerNavBar");
        // Removes div elements at or under any element with class footerNavBar. For "<p>a</p><div
        // class='footerNavBar'><div>Next</div></div>" the result is "a".
        if (footerNavBars.size() > 0) {
            Elements footerNavChild = footerNavBars.select("div");
            if (footerNavChild.size() > 0) {
                footerNavChild.remove();
            }
        }
        Element body = doc.body();
        if(body != null) {
            // body.text() joins all text with whitespace collapsed to single spaces, and
            // defaultString turns a null into "".
            return StringUtils.defaultString(body.text());
        }
        return "";
    }
}
