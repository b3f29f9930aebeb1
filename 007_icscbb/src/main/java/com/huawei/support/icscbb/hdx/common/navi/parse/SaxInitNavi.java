/*
 * Merges a base library's navigation XML with the navigation files of expansion libraries into one
 * output XML file, giving each topic a dotted position and a running page number. A top-level
 * instance is built with the save path, the base library, an optional patch library and the
 * expansions, then driven as a SAX handler over the base document; its constructor writes the XML
 * header and an unclosed "<topics " tag, which the "topics" start event completes. When a topic
 * starts or ends, expansions aimed at its id are parsed by nested instances that read
 * resources/navi.xml from each expansion archive and write into the same shared buffer. After each
 * nested parse, positions and the page counter are carried back to the parent. The buffer is
 * flushed to the file at topic ends once it is large enough, and endDocument adds the leftover
 * expansions, the topic total and the closing tag.
 */
package com.huawei.support.icscbb.hdx.common.navi.parse;

import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviAttributeDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviExpandDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.XmlPropertyMappingEnum;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.wsf.core.HWEncoder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxInitNavi extends DefaultHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SaxInitNavi.class);
    /**
     * Entry read from each expansion archive through ZipFilePool when a nested parse is started.
     */
    private static final String NAVIPATH = "resources/navi.xml";
    /**
     * ATTRSTART and ATTREND wrap every written attribute value, so each attribute ends with a
     * space before the next one or the closing bracket.
     */
    private static final String ATTRSTART = "=\"";
    private static final String ATTREND = "\" ";
    private static final String TOPICEND = "</topic>";
    /**
     * Buffer size in characters at which a topic end flushes the buffer to the file; the output is
     * written in chunks.
     */
    private static final int MAXLENGTH = 10000;

    private final String savePath;
    /**
     * Expansions grouped by target topic id in input order; entries are removed when their target
     * topic closes, and whatever is left is added at the end of the document.
     */
    private Map<String, List<NaviExpandDo>> expandMap;
    private NaviBaseDo baseDo;
    /**
     * When set, its docId takes the place of the base library's docId for written topics and
     * nested parses.
     */
    private NaviBaseDo patchDo;
    /**
     * Only set in nested instances; holds the expansion's docId, used as topicDocId for topics
     * that do not belong to the base library.
     */
    private NaviAttributeDo expandDo;

    /**
     * Dotted position with a leading dot, e.g. ".1.2.0"; the last segment is the sibling index at
     * the current depth, and a trailing ".0" means no child has been written there yet.
     */
    private String currentPosition;
    private String preName = "";
    private String nextName = "";
    /**
     * Most recently built topic; it receives the next topic's name as nextName and is what
     * getLastTopic hands back to a parent parser.
     */
    private NaviAttributeDo tempPreTopic;
    /**
     * Open topics; pushed on start and popped on end, so the parent can close any left open after
     * a nested parse fails.
     */
    private Stack<NaviAttributeDo> topicInfoStack = new Stack<>();
    /**
     * Output buffer; a nested instance is given its parent's buffer, so clearing it in either one
     * clears it for both.
     */
    private StringBuilder xmlSb;
    /**
     * Running page number; each topic takes the current value and increments it, and the total is
     * written as topicTotal.
     */
    private int num = 0;
    /**
     * False only for nested instances, which skip the header, the "topics" attributes and the
     * document-end output.
     */
    private boolean isBase = true;

    /**
     * Writes the file header in the constructor, truncating any existing file at tempSavePath; a
     * null base library is replaced by an empty one.
     */
    public SaxInitNavi(String tempSavePath, NaviBaseDo baseLib, List<NaviExpandDo> expandLibs) {
        savePath = tempSavePath;
        baseDo = Optional.ofNullable(baseLib).orElse(new NaviBaseDo());
        xmlSb = new StringBuilder();
        currentPosition = ".0";
        processingExpands(expandLibs);
        createXml();
    }

    public SaxInitNavi(String tempSavePath, NaviBaseDo baseLib, NaviBaseDo patchLib, List<NaviExpandDo> expandLibs) {
        savePath = tempSavePath;
        baseDo = Optional.ofNullable(baseLib).orElse(new NaviBaseDo());
        xmlSb = new StringBuilder();
        patchDo = patchLib;
        currentPosition = ".0";
        processingExpands(expandLibs);
        createXml();
    }

    /**
     * 递归调用解析函数使用
     * @param tempSavePath 存储src
     * @param baseInfo 库信息
     * @param expandInfo 扩展解析所需信息
     */
    public SaxInitNavi(String tempSavePath, NaviContentDo baseInfo, NaviAttributeDo expandInfo){
        savePath = tempSavePath;
        baseDo = new NaviBaseDo();
        baseDo.setDocId(baseInfo.getDocId());
        baseDo.setLibId(baseInfo.getLibId());
        baseDo.setLibV(baseInfo.getLibv());
        expandDo = new NaviAttributeDo();
        expandDo.setDocId(baseInfo.getTopicDocId());
        preName = expandInfo.getPreName();
        nextName = expandInfo.getNextName();
        // Shared buffer: topics parsed here are appended straight into the parent's output.
        xmlSb = expandInfo.getXmlContent();
        // Set one below the given position so that the first getPosition call returns exactly that
        // position.
        currentPosition = getFirstPosition(baseInfo.getPosition());
        isBase = false;
        expandMap = new LinkedHashMap<>();
        // Parsed through BigDecimal, so a value such as "7.0" becomes 7; a blank value keeps the
        // counter at 0.
        num = StringUtils.isBlank(baseInfo.getPageNum()) ? num : new BigDecimal(baseInfo.getPageNum()).intValue();
    }

    /**
     * Returns the trimmed attribute value, or null when the attribute is absent.
     */
    public static String getAttributeValue(Attributes attributes, String attrName) {
        String value = attributes.getValue(attrName);
        if (value != null) {
            value = value.trim();
        }
        return value;
    }

    private void createXml(){
        if (!isBase){
            return;
        }
        // The "<topics " tag is deliberately left open; the "topics" start event appends its
        // attribute and the closing ">".
        writerContent(savePath, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + "topics" + " ", false);
    }

    /**
     * 扩展的主题分组，新增的扩展主题好找
     * @param expandLibs 扩展库信息
     */
    private void processingExpands(List<NaviExpandDo> expandLibs) {
        expandMap = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(expandLibs)) {
            return;
        }
        // Expansions with the same target id share one list, keeping their input order for
        // insertion.
        expandLibs.forEach(expand -> {
            String targetTopicId = expand.getTargetTopicId();
            List<NaviExpandDo> naviExpandDos = expandMap.get(targetTopicId);
            if (CollectionUtils.isEmpty(naviExpandDos)) {
                naviExpandDos = new LinkedList<>();
            }
            naviExpandDos.add(expand);
            expandMap.put(targetTopicId, naviExpandDos);
        });
    }

    @Override
    public void startElement(String uri, String localName, String qname, Attributes attributes) {
        switch (qname) {
            case "topics":
                if (!isBase) {
                    return;
                }
                // Completes the root tag opened by createXml; a blank or missing quickComparison
                // is written as an empty value.
                xmlSb.append("quickComparison").append(ATTRSTART)
                        .append(encodeForXmlAttr(StringUtils.defaultIfEmpty(getAttributeValue(attributes, "quickComparison"), "")))
                    .append(ATTREND).append(">");
                break;
            case "topic":
                // Arguments run left to right: getPosition advances currentPosition first, so
                // getParentPosition sees the new sibling index; e.g. ".1.0" becomes ".1.1", giving
                // position "1.1" and parent "1".
                NaviAttributeDo topicElement = createTopicElement(attributes, getPosition(), getParentPosition());
                topicInfoStack.push(topicElement);
                addTopicToSb(topicElement);
                // Descends one level so the first child of this topic gets index 1 under it.
                positionPush();
                break;
            default:
                CodeCCUtils.INSTANCE.debugLog(LOGGER, "StartElement unKnow qName:{0} ", qname);
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qname) {
        if (Strings.CS.equals("topic",qname)) {
            NaviAttributeDo currentTopic = topicInfoStack.pop();
            String curTopicId = currentTopic.getTopicId();
            //插入扩展的主题之前，修改positon
            addExpandsAndGetLastTopic(getPositionUp(currentPosition).substring(1),
                getExpandsByTargetId(curTopicId, NaviHdxConstants.PACKAGE_AFTER));
            // PACKAGE_AFTER expansions were inserted above as the last children of this topic, at
            // the next child index, before its closing tag.
            xmlSb.append(TOPICEND);
            positionPop();
            //插入扩展的主题之后，修改positon
            Optional<NaviAttributeDo> lastTopic = addExpandsAndGetLastTopic(getPositionUp(currentPosition).substring(1),
                getExpandsByTargetId(curTopicId, NaviHdxConstants.PACKAGE_DOWN));
            // Moves currentPosition past the inserted PACKAGE_DOWN siblings so the next base
            // sibling follows them.
            if (lastTopic.isPresent()) {
                adjustCurrentPostion(lastTopic.get().getPosition());
            }
            // Once its target closes, the id's remaining expansions, whatever their target
            // position, are dropped and are not added at the end.
            expandMap.remove(curTopicId);
            // Flushing only at a topic end means the file receives whole closing tags; a nested
            // instance also flushes the shared buffer here.
            if (xmlSb.length() >= MAXLENGTH) {
                writerContent(savePath, xmlSb.toString(), true);
                xmlSb.setLength(0);
            }
        }else{
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "EndElement unKnow qName:{0} ", qname);
        }
    }

    @Override
    public void endDocument() {
        if (!isBase){
            return;
        }
        // Expansions whose target id never closed in the base document are placed after the last
        // top-level topic.
        addSurplusExpands();
        xmlSb.append("<" + "topicTotal" + " ").append("topicTotal").append(ATTRSTART).append(num).append(ATTREND).append("/>")
                .append("</" + "topics" + ">");
        writerContent(savePath, xmlSb.toString(), true);
    }

    // 扩展库多余剩余的，添加在最后面
    private void addSurplusExpands() {
        List<NaviExpandDo> expandList = new LinkedList<>();
        expandMap.forEach((key, value) -> expandList.addAll(value));
        expandMap.clear();
        // getPosition moves past the last top-level index, e.g. ".3" gives position "4".
        addExpandsAndGetLastTopic(getPosition(), expandList);
    }

    private NaviAttributeDo createTopicElement(Attributes attributes, String position, String parentPosition){
        String topicId = getAttributeValue(attributes, "id");
        String name = getAttributeValue(attributes, "txt");
        // Sets the previous topic's nextName to this topic's name and sets preName to the previous
        // topic's name.
        setNextName(name);
        // PACKAGE_UP expansions are written before this topic's own tag, starting at the slot this
        // topic would have taken.
        Optional<NaviAttributeDo> lastTopic = addExpandsAndGetLastTopic(position,
            getExpandsByTargetId(topicId, NaviHdxConstants.PACKAGE_UP));
        NaviAttributeDo.NaviAttributeDoBuilder<?, ?> builder = NaviAttributeDo.builder();
        // 插入主库主题之前，修改positon
        builder.position(position);
        // When expansions were inserted, this topic moves to the next slot after the last inserted
        // one, e.g. expansions ending at "3" move it from "2" to "4".
        if (lastTopic.isPresent()) {
            //插入主库主题之后，修改positon
            adjustCurrentPostion(lastTopic.get().getPosition());
            builder.position(getPosition());
        }
        NaviBaseDo tempBaseDo = patchDo != null ? patchDo : baseDo;
        builder.docId(tempBaseDo.getDocId());
        builder.baseLibId(baseDo.getLibId());
        builder.baseLibv(baseDo.getLibV());
        builder.isParent("false");
        builder.parentPosition(parentPosition);
        // Takes the current page number, then increments it for the next topic.
        builder.pageNum(String.valueOf(num++));
        builder.name(name);
        builder.topicId(topicId);
        builderTopicDocId(attributes, builder, tempBaseDo);
        builder.libId(getAttributeValue(attributes, "libId"));
        builder.libv(getAttributeValue(attributes, "libVersion"));
        builder.topicUrl(getAttributeValue(attributes, "url"));
        builder.target(getAttributeValue(attributes, "target"));
        builder.isLargePage(getAttributeValue(attributes, "isLargePage"));
        builder.preName(preName);
        // tempPreTopic is built separately from the returned element, which is the one pushed and
        // written.
        tempPreTopic = builder.build();
        preName = tempPreTopic.getName();
        return builder.build();
    }

    private void builderTopicDocId(Attributes attributes, NaviAttributeDo.NaviAttributeDoBuilder<?, ?> builder, NaviBaseDo tempBaseDo) {
        // Topics whose libId and libVersion both match the base library keep the base docId;
        // others take the expansion docId when nested, else the patch or base docId.
        if (Strings.CS.equals(getAttributeValue(attributes, "libId"), baseDo.getLibId())
                && Strings.CS.equals(getAttributeValue(attributes, "libVersion"), baseDo.getLibV())) {
            builder.topicDocId(baseDo.getDocId());
        } else {
            builder.topicDocId(expandDo == null ? tempBaseDo.getDocId() : expandDo.getDocId());
        }
    }

    /**
     * Parses each expansion in order at consecutive positions, appending to the shared buffer, and
     * returns the last topic of the last nested parse that produced one.
     */
    private Optional<NaviAttributeDo> addExpandsAndGetLastTopic(String position, List<NaviExpandDo> expands) {
        if (CollectionUtils.isEmpty(expands)) {
            return Optional.empty();
        }
        NaviAttributeDo lastTopic = null;
        String tempPosition = position;
        // Working copy of currentPosition; the real one is changed only by the callers.
        String tempCurPos = currentPosition;
        NaviBaseDo tempBaseDo = patchDo != null ? patchDo : baseDo;
        String docPath;
        for (NaviExpandDo expand : expands) {
            docPath = expand.getDocPath();
            try (InputStream is = ZipFilePool.getInputStream(docPath, NAVIPATH)) {
                // A missing navi entry skips that expansion and leaves positions and page numbers
                // unchanged.
                if (is == null) {
                    CodeCCUtils.INSTANCE.debugLog(LOGGER, "%s is not found.", expand.getDocId());
                    continue;
                }
                NaviContentDo naviContentDo = NaviContentDo.builder().docId(tempBaseDo.getDocId())
                        .topicDocId(expand.getDocId()).libId(baseDo.getLibId()).libv(baseDo.getLibV())
                        .position(tempPosition).pageNum(String.valueOf(num)).build();
                // Passes the running preName and the shared buffer so nested topics chain names
                // and write in place.
                NaviAttributeDo naviAttributeDo = NaviAttributeDo.builder().preName(preName).xmlContent(xmlSb).build();

                SaxInitNavi saxParser = new SaxInitNavi(savePath, naviContentDo, naviAttributeDo);
                try {
                    SAXParserUtils.parseXml(is, saxParser);
                } finally {
                    // Closes topics left open when the nested document ends early.
                    while (!saxParser.topicInfoStack.isEmpty()) {
                        saxParser.topicInfoStack.pop();
                        xmlSb.append(TOPICEND);
                    }
                    NaviAttributeDo parsedTopic = saxParser.getLastTopic();
                    if (parsedTopic != null) {
                        lastTopic = parsedTopic;
                        // Continues numbering after the nested parse: with num 5 and an expansion
                        // of three topics numbered 5, 6, 7, num becomes 8.
                        num = StringUtils.isBlank(lastTopic.getPageNum()) ? num : new BigDecimal(lastTopic.getPageNum()).intValue();
                        num++;
                        tempPreTopic = lastTopic;
                        preName = tempPreTopic.getName();
                        // Cuts the nested last position to the current depth; with ".2" and last
                        // topic "3.1", tempCurPos becomes ".3" and the next expansion starts at
                        // "4".
                        tempCurPos = getTempCurPos(tempCurPos, tempPreTopic.getPosition());
                        tempPosition = getPositionUp(tempCurPos).substring(1);
                    }
                }
                // CHECKSTYLE:OFF
            } catch (IOException | SAXException e) {
                // CHECKSTYLE:ON
                CodeCCUtils.INSTANCE.errorLog(LOGGER,"Error parserXml, docId: {0}.", e, expand.getDocId());
            }
        }
        // Empty when every expansion was skipped or produced no topic, so callers leave
        // currentPosition as it is.
        return Optional.ofNullable(lastTopic);
    }

    /**
     * Returns only the expansions for this id whose target position equals the given constant; an
     * unknown id gives an empty list.
     */
    private List<NaviExpandDo> getExpandsByTargetId(String topicId, String position) {
        List<NaviExpandDo> expands = expandMap.get(topicId);
        List<NaviExpandDo> topPositionExpands = new LinkedList<>();
        if (CollectionUtils.isNotEmpty(expands)) {
            expands.forEach(expand -> {
                if (Strings.CS.equals(position, expand.getTargetPosition())) {
                    topPositionExpands.add(expand);
                }
            });
        }
        return topPositionExpands;
    }

    /**
     * 返回position属性值
     */
    private String getPosition() {
        // Advances the sibling index in place, e.g. ".1.0" becomes ".1.1", returning "1.1".
        currentPosition = getPositionUp(currentPosition);
        return currentPosition.substring(1);
    }

    /**
     * Increments the last numeric segment, e.g. ".2.4" gives ".2.5"; a string with no dot gives
     * "".
     */
    private String getPositionUp(String curPos) {
        int index = curPos.lastIndexOf(".");
        if (index >= 0) {
            int position = Integer.parseInt(curPos.substring(index + 1)) + 1;
            return curPos.substring(0, index) + "." + position;
        }
        return "";
    }

    /**
     * 默认层级+1
     */
    private void positionPush() {
        currentPosition = currentPosition + ".0";
    }

    /**
     * 默认层级-1
     */
    private void positionPop() {
        // Removes the last segment, e.g. ".1.2.0" becomes ".1.2".
        int index = currentPosition.lastIndexOf(".");
        if (index >= 0) {
            currentPosition = currentPosition.substring(0, index);
        }
    }

    /**
     * 获取当前节点的父节点的position
     */
    private String getParentPosition() {
        // A dot only at index 0 means top level, so the parent position is empty; ".1.3" gives
        // "1".
        int index = currentPosition.lastIndexOf(".");
        if (index <= 0) {
            return "";
        }
        return currentPosition.substring(1, index);
    }

    /**
     * 用于递归调用时使用，需要给出原本position的基础上减一
     * @param paramPosition position
     * @return position-1
     */
    private String getFirstPosition(String paramPosition) {
        // E.g. "1.2" gives ".1.1" and "3" gives ".2".
        if(StringUtils.isBlank(paramPosition)){
            return ".0";
        }
        int index = paramPosition.lastIndexOf(".");
        if (index < 0) {
            return "."+(Integer.parseInt(paramPosition) - 1);
        }
        int position = Integer.parseInt(paramPosition.substring(index + 1)) - 1;
        return "." + paramPosition.substring(0, index) + "." + position;
    }

    /**
     * 递归调用后，需要对原本的position基础上，结合扩展的库chanpter下的topic
     * @param topicPosition 扩展库多个topic中的最后一个的position
     */
    private void adjustCurrentPostion(String topicPosition) {
        // Keeps currentPosition at its own depth while taking the indices of the last inserted
        // topic.
        currentPosition = getTempCurPos(currentPosition, topicPosition);
    }

    /**
     * Takes as many leading segments of topicPosition as curPos has; e.g. curPos ".1.0" with
     * topicPosition "1.4.2" gives ".1.4". If topicPosition is shallower, curPos is returned
     * unchanged.
     */
    private String getTempCurPos(String curPos, String topicPosition) {
        String[] splitA = curPos.split("\\.");
        String position1 = "." + topicPosition;
        String[] splitB = position1.split("\\.");
        if(splitA.length >splitB.length){
            return curPos;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i= 0; i< splitA.length; i++){
            if(!StringUtils.isBlank(splitB[i])) {
                stringBuilder.append(".");
                stringBuilder.append(splitB[i]);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 给前一个目录赋值为nextName，主要用于递归当前标签下的内容结束后，给当前tempTopic的前一个主题赋值nextName
     * @param name nextName 值
     */
    private void setNextName(String name) {
        nextName = name;
        if (tempPreTopic != null) {
            preName = tempPreTopic.getName();
            tempPreTopic.setNextName(nextName);
        }
    }

    /**
     * 添加Topic标签内容
     * @param tempTopic 当前topic
     */
    private void addTopicToSb(NaviAttributeDo tempTopic) {
        // Builds the start tag separately and appends it once to the shared buffer.
        StringBuilder tempSb = new StringBuilder();
        tempSb.setLength(0);
        tempSb.append("<" + "topic" + " ");
        handlerTopicAttrAppend(tempTopic, tempSb);
        tempSb.append(">");
        xmlSb.append(tempSb);
    }

    private void handlerTopicAttrAppend(NaviAttributeDo tempTopic, StringBuilder tempSb) {
        // The enum's constants decide which attributes each topic tag has and in what order; every
        // value is escaped for an XML attribute.
        for (XmlPropertyMappingEnum createOrQueryNewXmlMapper : XmlPropertyMappingEnum.values()) {
            tempSb.append(createOrQueryNewXmlMapper.getAttrKeyWhenCreate())
                    .append(ATTRSTART)
                    .append(encodeForXmlAttr(createOrQueryNewXmlMapper.getAttributeValue(tempTopic)))
                    .append(ATTREND);
        }
    }

    private String encodeForXmlAttr(String attr){
        String str = attr;
        // Null and whitespace-only values are written as empty attributes.
        if (StringUtils.isBlank(str)){
            str = "";
        }
        return HWEncoder.encodeForXMLAttribute(str);
    }

    /**
     * writerContent to content file
     * @param path file path
     * @param  content file content
     * @param append append to the end of content
     */
    private void writerContent(String path, String content, boolean append) {
        File file = FileUtils.getFile(path);
        if (file == null) {
            return;
        }
        File parentFile = file.getParentFile();
        // If the missing parent directory cannot be created, the content is logged as an error and
        // not written.
        if (parentFile != null && !parentFile.exists()) {
            boolean isMkdirs = parentFile.mkdirs();
            if (!isMkdirs) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER,"FileUtil writeFileContent fail.");
                return;
            }
        }
        // Appends or truncates according to the flag and writes UTF-8; an IOException is logged,
        // not thrown, so parsing continues.
        try (BufferedWriter fileWriter = new BufferedWriter(
                new OutputStreamWriter(FileUtils.openOutputStream(file, append), StandardCharsets.UTF_8))) {
            fileWriter.write(content);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"FileUtil writeFileContent error.", e);
        }
    }

    /**
     * Read by the parent after a nested parse to continue positions, page numbers and name links.
     */
    public NaviAttributeDo getLastTopic(){
        return tempPreTopic;
    }
}
