/*
 * Streams a navigation map XML through SAX and rewrites each topic element as a flat-attribute
 * topic node in one merged XML file at filePath. Topic elements carrying pid_id are resolved by
 * running a nested instance of this handler on the referenced map. The top-level instance (times
 * 0) writes the header and opening topics element in its constructor, appends nodes to a
 * StringBuilder that is flushed once it grows past MAXLENGTH, and closes everything in
 * endDocument. Each start tag is left open until the next topic starts, so its isParent and
 * nextName attributes can be filled in then. Nested instances share the output buffer, path stack
 * and held end tags with their caller, and hand back their last topic and sibling index when they
 * finish.
 */
package com.huawei.support.icscbb.hwics.common.navi.parse;

import static org.apache.commons.lang3.Strings.CS;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDao;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.TopicXmlInfoDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMetaMapper;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.wsf.core.HWEncoder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;

import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Parser.
 */
public class SaxParserPid extends DefaultHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SaxParserPid.class);
    /**
     * Used for topic metadata lookups only when no DAO has been set on this parser.
     */
    private static final IcsNaviTopicMetaMapper
            ICS_TOPICMETA_MAPPER = DbMapperUtils.getMapper(IcsNaviTopicMetaMapper.class);
    /**
     * Marker string: in topicId it flags a reference that could not be resolved; in docId it flags
     * a topic standing for a map already written by a nested parser.
     */
    private static final String FAILEDVALUE = "true";
    /**
     * Nesting limit for referenced maps: a parser at depth 4 may still start one at depth 5, but
     * parseRefPid at depth 5 returns null since 5 + 1 > 5.
     */
    private static final int MAXTIMES = 5;
    /**
     * Checked only when a start tag is being closed, so the buffer can grow past this length
     * before it is written out.
     */
    private static final int MAXLENGTH = 10000; // write file content length 10000

    /**
     * Together with ATTREND these build one name="value" pair followed by a space, so more
     * attributes can follow in the still open start tag.
     */
    private static final String ATTRSTART = "=\"";
    private static final String ATTREND = "\" ";
    private static final String TOPICEND = "</topic>";
    /**
     * Has no closing '>'; addTopicEndToSb adds isParent, nextName and the '>' when the next topic
     * starts or the document ends.
     */
    private static final String TOPIC_NODE_TEMPLATE = "<topic docId=\"%s\" pidId=\"%s\" txt=\"%s\" "
            + "position=\"%s\" parentPosition=\"%s\" id=\"%s\" url=\"%s\" tags=\"%s\" preName=\"%s\" md5=\"%s\""
            + " hrefMd5=\"%s\" ";

    /**
     * Holds one entry per open topic element, failure records included; startElement pushes,
     * endElement pops, and the top supplies the parent id for the next topic.
     */
    private final Stack<TopicXmlInfoDo> topicInfoStack = new Stack<>();

    /**
     * Optional; when null, getTopicMetaData falls back to the static mapper. Lombok setters with
     * chain = true return this, which lets parseRefPid configure a nested parser in one
     * expression.
     */
    @Setter
    @Accessors(chain = true)
    private IcsNaviTopicMetaDao icsNaviTopicMetaDao;

    @Setter
    @Accessors(chain = true)
    private String rootDocId;  // DocId in root xml.

    /**
     * Passed unchanged to nested parsers, so topics from referenced maps also carry the root map's
     * PID id.
     */
    @Setter
    @Accessors(chain = true)
    private String pidId;  // PidId of root xml.

    @Setter
    @Accessors(chain = true)
    private String filePath; // file path save to.

    @Setter
    @Accessors(chain = true)
    private Map<String, String> paths; // path Position.

    /**
     * Output not yet written to filePath; nested parsers get this same object, so their nodes land
     * in the caller's buffer in document order.
     */
    @Setter
    @Accessors(chain = true)
    private StringBuilder mergeStringBuf = new StringBuilder();

    /**
     * 0 marks the top-level parser, the only one that writes the header and the closing tags; each
     * nested parser gets its caller's value plus one.
     */
    @Setter
    @Accessors(chain = true)
    private int times; // Times of parse PID ref topic.

    /**
     * When set, it overrides the id taken from topicInfoStack, so every topic of a referenced map
     * gets the id of the referencing element's parent.
     */
    @Setter
    @Accessors(chain = true)
    private String parentTopicId;

    /**
     * One entry per open topic element: its one-based index among siblings, or -1 for elements
     * that add no level; joined with dots it gives the position attribute.
     */
    @Setter
    @Accessors(chain = true)
    private Stack<Integer> pathStack = new Stack<>();

    /**
     * Index the next sibling gets; reset to 1 when a topic opens and set to the closed topic's
     * index plus one when it ends.
     */
    @Setter
    @Accessors(chain = true)
    private int currentIndex = 1; // current index of current path.

    /**
     * Its name becomes preName of the next normal topic, and getLastTopic returns it to a calling
     * parser.
     */
    @Setter
    @Accessors(chain = true)
    private TopicXmlInfoDo preTopicXmlInfoDo; // previous topic information

    /**
     * True right after a topic opens and false once a non-failed topic ends, so the next start can
     * tell whether the previous topic got a child first.
     */
    private boolean isParent; // parent topic has child flag.

    /**
     * Raised when a leaf topic ends, lowered when the held end tags are flushed at the next start;
     * endDocument writes one extra end tag per count left.
     */
    @Setter
    @Accessors(chain = true)
    private int endTimes = 0; // the remaining parentheses need to be filled at endDocument

    /**
     * End tags of finished topics, held because the last start tag is closed only when the next
     * topic starts; appended after that '>' and then cleared.
     */
    @Setter
    @Accessors(chain = true)
    private StringBuilder tempEnd = new StringBuilder(); // temp save in coining one xml may be changed another

    /**
     * Archive read for file MD5s and referenced maps; a nested parser gets the path of the library
     * that holds its map.
     */
    @Setter
    @Accessors(chain = true)
    private String libPath; // get file input stream path

    /**
     * Init filePath, times.
     *
     * @param filePath filePath
     * @param times times
     */
    public SaxParserPid(String filePath, int times) {
        this.filePath = filePath;
        this.times = times;
        // Only the top-level parser starts the file, overwriting earlier content; the topics
        // element opened here is closed in endDocument.
        if (this.times == 0) {
            writerContent(filePath, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics md5=\"\">", false);
        }
    }

    /**
     * Called every time when a node starts
     *
     * @param uri uri
     * @param localName localName
     * @param qname qname
     * @param attributes attributes for the topic node
     */
    @Override
    public void startElement(String uri, String localName, String qname, Attributes attributes) {
        // Non-topic elements are ignored here and in endElement, so only topic elements touch the
        // stacks.
        if (!"topic".equals(qname)) {
            return;
        }

        // For the first topic the stack is empty and a fresh object stands in for the parent.
        TopicXmlInfoDo parentTopic = topicInfoStack.isEmpty() ? new TopicXmlInfoDo() : topicInfoStack.peek();
        String tempParentTopicId = StringUtils.defaultIfBlank(parentTopicId, parentTopic.getTopicId());
        // For a pid_id reference this runs a nested parse, which may append nodes to
        // mergeStringBuf before this method continues.
        TopicXmlInfoDo topicXmlInfoDo = createTopicElement(attributes, tempParentTopicId);
        topicInfoStack.push(topicXmlInfoDo);

        // There is no need to increase the level when the acquisition upper layer node fails
        if (CS.equals(topicXmlInfoDo.getTopicId(), FAILEDVALUE)) {
            // endElement pops pathStack once per topic, so failed elements push -1 to keep the
            // pops matched.
            pathStack.push(-1);
        }

        // Obtained successfully; put the topic information into the result
        if (!CS.equals(topicXmlInfoDo.getTopicId(), FAILEDVALUE)
                && !CS.equals(topicXmlInfoDo.getDocId(), FAILEDVALUE)) {
            // The sibling index is saved and restored plus one in endElement; children of this
            // topic count from 1, so the first child under 1.2 gets 1.2.1.
            pathStack.push(currentIndex);
            // initialize currentIndex
            currentIndex = 1;

            // add pre end Topic.
            addTopicEndToSb(topicXmlInfoDo.getName());

            // add current topic.
            addTopicToMergeStringBuf(topicXmlInfoDo);

            // update the previous topic value
            preTopicXmlInfoDo = topicXmlInfoDo;
            // Stays true until a topic ends; if another topic starts first, this one is written
            // with isParent true.
            isParent = true;
        }

        // A reference resolved by a nested parser already has its nodes written, so it is only
        // remembered as the previous topic.
        if (CS.equals(topicXmlInfoDo.getDocId(), FAILEDVALUE)) {
            // update the previous topic value
            preTopicXmlInfoDo = topicXmlInfoDo;

            // Prevent level addition
            pathStack.push(-1);
        }
    }

    /**
     * Closes the start tag left open by the previous topic. For <A><B/><C/></A>: starting B writes
     * isParent true on A; B's end holds its end tag in tempEnd, so starting C writes isParent
     * false on B followed by B's end tag, and endDocument does the same for C and A.
     */
    private void addTopicEndToSb(String nextName) {
        // Before the first topic there is no open tag to close.
        if (mergeStringBuf.length() <= 0) {
            return;
        }

        // The written text may stop inside an open start tag; later writes append, so the file
        // still reads as one document.
        if (mergeStringBuf.length() >= MAXLENGTH) {
            // write the information of parent topic to file.
            writerContent(filePath, mergeStringBuf.toString(), true);

            // Initialize the Stringbuffer.
            mergeStringBuf.setLength(0);
        }

        mergeStringBuf.append("isParent").append(ATTRSTART).append(isParent).append(ATTREND);
        mergeStringBuf.append("nextName").append(ATTRSTART)
                .append(HWEncoder.encodeForXMLAttribute(nextName)).append(ATTREND);
        mergeStringBuf.append(">");
        // The previous topic has already ended, so its held end tags follow its start tag now.
        if (!isParent) {
            endTimes--;
            mergeStringBuf.append(tempEnd);
            tempEnd.setLength(0);
        }
    }

    private void addTopicToMergeStringBuf(TopicXmlInfoDo tempTopic) {
        // If it is a failure mark, no information is added
        if (CS.equals(tempTopic.getTopicId(), FAILEDVALUE)) {
            return;
        }

        // Both MD5 values go into the node as returned, without attribute encoding.
        Map<String, String> fileMd5 = IcsNaviUtil.getFileMd5(libPath, "resources/" + tempTopic.getTopicUrl());
        // position and parentPosition come from pathStack, which already holds this topic's index.
        mergeStringBuf.append(String.format(Locale.ENGLISH, TOPIC_NODE_TEMPLATE,
                encodeForXmlAttr(tempTopic.getDocId()),
                encodeForXmlAttr(tempTopic.getPidId()),
                encodeForXmlAttr(tempTopic.getName()),
                encodeForXmlAttr(getCurPosition()),
                encodeForXmlAttr(getParentPosition()),
                encodeForXmlAttr(tempTopic.getTopicId()),
                encodeForXmlAttr(tempTopic.getTopicUrl()),
                encodeForXmlAttr(tempTopic.getTagsJson()),
                encodeForXmlAttr(tempTopic.getPreName()),
                fileMd5.get("contentMd5"),
                fileMd5.get("hrefMd5")));
    }

    private String getCurPosition() {
        // Joins all entries, so [1, 2, 3] gives 1.2.3.
        return StringUtils.join(pathStack, ".");
    }

    private String getParentPosition() {
        // Drops the last entry: [1, 2, 3] gives 1.2, and a single entry gives an empty string.
        return StringUtils.join(pathStack.subList(0, pathStack.size() - 1), ".");
    }

    private String encodeForXmlAttr(String attr) {
        // Blank or null values become an empty attribute rather than the text null.
        return HWEncoder.encodeForXMLAttribute(StringUtils.defaultIfBlank(attr, ""));
    }

    /**
     * Called every time when a node ends.
     *
     * @param uri uri
     * @param localName localName
     * @param qname qname
     */
    @Override
    public void endElement(String uri, String localName, String qname) {
        if (!"topic".equals(qname)) {
            return;
        }

        // Pops the record pushed by the matching startElement, failure records included.
        TopicXmlInfoDo currentTopic = topicInfoStack.pop();
        if (!CS.equals(currentTopic.getTopicId(), FAILEDVALUE)
                && !CS.equals(currentTopic.getDocId(), FAILEDVALUE)) {
            // Only topics this parser wrote get an end tag, held in tempEnd until the next start
            // tag is closed.
            tempEnd.append(TOPICEND);
            // isParent still true means no topic ended since this one opened, so it was a leaf.
            if (isParent) {
                endTimes++;
            }
        }

        // A failed reference wrote nothing, so it leaves isParent as it was.
        if (!CS.equals(currentTopic.getTopicId(), FAILEDVALUE)) {
            isParent = false;
        }

        // It needs to be pop up and set small only if the topic is obtained successfully
        int lastLevelIndex = pathStack.pop();
        // Closing a topic at index 2 sets currentIndex to 3; a -1 entry keeps currentIndex, so
        // after a resolved reference numbering continues after the nested parser's topics.
        currentIndex = lastLevelIndex == -1 ? currentIndex : lastLevelIndex + 1;
    }

    /**
     * Method invoked when the parsing ends.
     */
    @Override
    public void endDocument() {
        // Nested parsers write nothing here; the top level closes the last open start tag as
        // childless with an empty nextName.
        if (times < 1) {
            addTopicEndToSb("");
        }

        // Writes one end tag per leaf count still left in endTimes.
        while (times < 1 && endTimes-- > 0) {
            mergeStringBuf.append(TOPICEND);
        }

        if (times < 1) {
            mergeStringBuf.append("</topics>");
            // write the information of parent topic to file.
            writerContent(filePath, mergeStringBuf.toString(), true);
        }
    }

    /**
     * A directory or I/O failure is logged and the content dropped, so no exception reaches the
     * SAX callbacks; append false truncates the file.
     */
    private void writerContent(String path, String content, boolean append) {
        File file = FileUtils.getFile(path);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            boolean isMkdirs = parentFile.mkdirs();
            if (!isMkdirs) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "FileUtil writeFileContent fail.");
                return;
            }
        }

        try (BufferedWriter fileWriter = new BufferedWriter(
                new OutputStreamWriter(FileUtils.openOutputStream(file, append), StandardCharsets.UTF_8))) {
            fileWriter.write(content);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "FileUtil writeFileContent error.", e);
        }
    }

    /**
     * With pid_id the referenced map is resolved through parseRefPid and the result marked;
     * otherwise fields come from the attributes and the metadata store.
     */
    private TopicXmlInfoDo createTopicElement(Attributes attributes, String parentTopicId) {
        TopicXmlInfoDo topicXmlInfoDo = new TopicXmlInfoDo();
        String topicId = IcsNaviUtil.getAttributeValue(attributes, "id");
        String rePidId = IcsNaviUtil.getAttributeValue(attributes, "pid_id");
        if (StringUtils.isNotBlank(rePidId)) {
            topicXmlInfoDo = parseRefPid(rePidId,
                    parentTopicId,
                    IcsNaviUtil.getAttributeValue(attributes, "intergrationid"),
                    IcsNaviUtil.getAttributeValue(attributes, "projectid"));
            // Depth limit, missing map, parse error or a map with no topics all yield a record
            // whose topicId is the failure marker.
            if (topicXmlInfoDo == null || CS.equals(topicXmlInfoDo.getTopicId(), FAILEDVALUE)) {
                topicXmlInfoDo = new TopicXmlInfoDo();
                topicXmlInfoDo.setTopicId(FAILEDVALUE);
            } else {
                // The nested parser's last topic is kept, with docId set to the marker so
                // startElement does not write it again.
                topicXmlInfoDo.setDocId(FAILEDVALUE);
            }
        } else {
            String name = IcsNaviUtil.getAttributeValue(attributes, "name");
            topicXmlInfoDo.setDocId(rootDocId);
            topicXmlInfoDo.setPidId(pidId);
            topicXmlInfoDo.setName(name);
            topicXmlInfoDo.setIsParent("false");
            topicXmlInfoDo.setTopicId(topicId);
            topicXmlInfoDo.setParentTopicId(parentTopicId);

            // Set other attributes to be populated.
            if (StringUtils.isNotBlank(topicId)) {
                // Without an id there is nothing to look up, so tags and URL stay unset.
                setTopicMetaInfo(topicId, topicXmlInfoDo, IcsNaviUtil.getAttributeValue(attributes, "type"));
            }
            //pre topic name.
            topicXmlInfoDo.setPreName(preTopicXmlInfoDo == null ? "" : preTopicXmlInfoDo.getName());
        }
        return topicXmlInfoDo;
    }

    /**
     * With no metadata row the topic keeps the docId set in createTopicElement and gets no tags or
     * URL.
     */
    private void setTopicMetaInfo(String reTopicId, TopicXmlInfoDo topic, String type) {
        IcsTopicDo topicMeta = getTopicMetaData(rootDocId, reTopicId);
        if (topicMeta == null) {
            return;
        }

        topic.setDocId(rootDocId);
        topic.setTagsJson(topicMeta.getTagsJson());
        // A 'container' topic does not need its url resolved.
        if (CS.equals(type, "container")) {
            return;
        }

        // Use Url to determine whether the parsing fails
        String topicUrl = topicMeta.getTopicUrl();
        // A blank URL is only logged; the topic is still written, with an empty url attribute.
        if (StringUtils.isBlank(topicUrl)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER,
                    "Topic[{0}] don't get all topic meta, id[{1}]-name[{2}]-ctime[{3}],",
                    reTopicId, topicMeta.getTopicId(), topicMeta.getName(), topicMeta.getCtime().toString());
            return;
        }
        topic.setTopicUrl(topicUrl);
    }

    private IcsTopicDo getTopicMetaData(String docId, String topicId) {
        if (icsNaviTopicMetaDao == null) {
            // An injected DAO takes precedence over this static lookup.
            return IcsNaviTopicMetaDaoHandler.getTopicByDocId(ICS_TOPICMETA_MAPPER, docId, topicId);
        }
        return icsNaviTopicMetaDao.getTopicByDocId(docId, topicId);
    }

    private TopicXmlInfoDo parseRefPid(String rePidId,
                                       String parentTopicId,
                                       String intergrationId,
                                       String projectId) {
        TopicXmlInfoDo topicXmlInfoDo = null;
        // Returns null once the next level would pass MAXTIMES; createTopicElement turns that into
        // a failure record.
        if (times + 1 > MAXTIMES) {
            return topicXmlInfoDo;
        }

        // use integrationId, projectId to get docId
        Optional<IcsContentDo> icsContentDoOptional = IcsPidPoolServiceHandler.getInstance()
                .getIcsContentDoByIntegrationId(rootDocId, intergrationId, projectId);
        // Without an integration match the map is searched in the current library under the
        // current docId.
        String docId = rootDocId;
        String path = libPath;

        if (icsContentDoOptional.isPresent()) {
            docId = icsContentDoOptional.get().getDocId();
            path = icsContentDoOptional.get().getPath();
        } else {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Pid[{0}] is not found in integration libs. " +
                    "continues find in current lib.", pidId);
        }

        // Referenced maps are read by PID id from a fixed folder inside the library archive.
        String pidPath = String.format(Locale.ENGLISH, "resources/infocenter_service/map/%s.xml", rePidId);
        try (InputStream inputStream = ZipFilePool.getInputStream(path, pidPath)) {
            if (inputStream == null) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "{0}.xml is not found in[{1}].", rePidId, docId);
                return topicXmlInfoDo;
            }

            // The nested parser shares mergeStringBuf, pathStack and tempEnd as the same objects
            // and starts from the current isParent, currentIndex and preTopicXmlInfoDo; with times
            // + 1 it writes no header or closing tags.
            SaxParserPid saxParser = new SaxParserPid(filePath, times + 1)
                    .setIcsNaviTopicMetaDao(icsNaviTopicMetaDao)
                    .setRootDocId(docId)
                    .setPidId(pidId)
                    .setParentTopicId(parentTopicId)
                    .setIsParent(isParent)
                    .setPreTopicXmlInfoDo(preTopicXmlInfoDo)
                    .setTempEnd(tempEnd)
                    .setMergeStringBuf(mergeStringBuf)
                    .setFilePath(filePath)
                    .setPaths(paths)
                    .setPathStack(pathStack)
                    .setCurrentIndex(currentIndex)
                    .setLibPath(path);

            SAXParserUtils.parseXml(inputStream, saxParser);
            topicXmlInfoDo = saxParser.getLastTopic();
            // A map without topics hands back the previous topic passed in; it is not a result.
            if (topicXmlInfoDo == preTopicXmlInfoDo) {
                topicXmlInfoDo = null;
            }
            // Afterwards currentIndex and, on success, tempEnd are taken back from the nested
            // parser.
            currentIndex = saxParser.currentIndex;
            if (topicXmlInfoDo != null) {
                tempEnd = Optional.ofNullable(saxParser.getTempEnd()).orElse(tempEnd);
            }
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Error parserXml {0}.xml.", e, rePidId);
        }
        return topicXmlInfoDo;
    }

    /**
     * Get last TopicxmlInfodo.
     *
     * @return topic.
     */
    public TopicXmlInfoDo getLastTopic() {
        // Either the preTopicXmlInfoDo passed in, when the map recorded no topic, or the last
        // topic this parser recorded.
        return preTopicXmlInfoDo;
    }

    /**
     * Get the temporary save in coining one xml may be changed another....
     *
     * @return tempEnd
     */
    public StringBuilder getTempEnd() {
        return tempEnd;
    }

    /**
     * parent topic has child flag.
     * @param isParent flag
     * @return this
     */
    public SaxParserPid setIsParent(boolean isParent) {
        // Written by hand because isParent has no Lombok setter; returns this so it fits the
        // setter chain in parseRefPid.
        this.isParent = isParent;
        return this;
    }
}
