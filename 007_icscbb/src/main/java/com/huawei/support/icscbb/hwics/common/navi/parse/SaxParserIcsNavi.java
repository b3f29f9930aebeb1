/*
 * Builds a JSON array string of navigation topics while a SAX parser walks XML in which topic
 * elements nest to form a tree. The constructor fixes a Branch mode. startElement and endElement
 * then route each topic to a selector that writes one object into topicSb, and addTopic moves each
 * finished object into topicsSb, which endDocument closes with "]". When query metas are active,
 * the mode becomes ALLNAVISWITHQMS: topics are filtered by their tags JSON, and position,
 * parentPosition, preName, nextName and isParent are recomputed for the kept tree using
 * currentPosition and the isFilterNavi stack. getTopicStr and getPostion give complete results
 * only after the parse has ended.
 */
package com.huawei.support.icscbb.hwics.common.navi.parse;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.hwics.common.navi.dto.NaviXmlQueryDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.QueryMetaAndFilterDto;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.navi.NaviUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParserIcsNavi extends DefaultHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SaxParserIcsNavi.class);

    /**
     * Holds every prefix of the target position: "2.3.1" gives {"2", "2.3", "2.3.1"}. It stays
     * empty when no target position is known.
     */
    private Set<String> parentsSet = new HashSet<>();

    private String docId;

    private String domainPidId;

    private Branch type;

    /**
     * Dotted path with a leading dot, such as ".1.2.0". The last segment counts the kept siblings
     * already numbered at the current depth.
     */
    private String currentPosition;

    /**
     * Set true when a kept topic starts and false when any kept topic ends. It is read when the
     * next kept topic starts, to fill the pending topic's isParent.
     */
    private boolean isParent;

    /**
     * Has one entry per open topic once a kept topic is open: true for kept, false for filtered
     * out. endElement pops it to decide whether the position depth must shrink.
     */
    private Stack<Boolean> isFilterNavi = new Stack<>();

    /**
     * Name of the last kept topic started, in document order, whatever its depth.
     */
    private String preName;

    /**
     * 目标topic的位置; FINDBYURL/FINDBYID 时在解析中填充
     */
    private String targetPositon;

    private String targetTopicId;

    private String targetTopicUrl;

    private List<QueryMetaAndFilterDto> queryMetas;

    /**
     * Decides whether a topic with no tag for a meta's name survives filtering. qmsHandle may
     * replace it with the last "appear" or "disappear" value it accepts.
     */
    private String noMetaNamePolicy = "appear";

    /**
     * Accumulates finished objects, each followed by a comma, after the opening "[".
     */
    private StringBuffer topicsSb = new StringBuffer();

    /**
     * Holds the single topic object being written. While it is non-empty, that topic has not yet
     * been flushed into topicsSb.
     */
    private StringBuffer topicSb = new StringBuffer();

    /**
     * Without a target or query metas, parentsSet stays empty. GETCHILD then emits nothing, and
     * GETBYPOSITION emits only topics with a blank parentPosition.
     */
    public SaxParserIcsNavi(String docid, String pidId, Branch branch) {
        initialize(docid, pidId, branch);
    }

    public SaxParserIcsNavi(NaviXmlQueryDo topic, Branch branch) {
        this.initialize(topic.getDocId(), topic.getPidId(), branch);
        this.targetPositon = topic.getPosition();
        this.targetTopicId = topic.getTopicId();
        this.targetTopicUrl = topic.getTopicUrl();
        this.preName = "";
        // qmsHandle runs first and may override the branch passed in. For FINDBYURL and FINDBYID,
        // a non-blank position already given here makes the search return immediately.
        qmsHandle(topic.getQueryMetaAndFilterDtos());
        this.positionHandle();
    }

    private void initialize(String id, String pidId, Branch branch) {
        this.docId = id;
        this.domainPidId = pidId;
        this.type = branch;
        // Resets the array to its opening bracket. endDocument later swaps the last comma for the
        // closing one.
        topicsSb.setLength(0);
        topicsSb.append("[");
    }

    private void positionHandle() {
        if (StringUtils.isBlank(this.targetPositon)) {
            return;
        }
        String[] str = this.targetPositon.split("\\.");
        StringBuilder positionSplice = new StringBuilder(str[0]);
        parentsSet.add(positionSplice.toString());
        for (int i = 1; i < str.length; i++) {
            positionSplice.append("."+str[i]);
            parentsSet.add(positionSplice.toString());
        }
    }

    /**
     * Keeps only metas whose topicFilter is exactly "true", case-sensitive. If at least one is
     * kept, the mode switches to filtered output and numbering restarts at ".0".
     */
    private void qmsHandle(List<QueryMetaAndFilterDto> queryMetaAndFilterDtos) {
        this.queryMetas = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(queryMetaAndFilterDtos)) {
            queryMetaAndFilterDtos.stream().forEach(qms -> {
                if (!Strings.CS.equals(qms.getTopicFilter(),"true")) {
                    return;
                }
                if (Strings.CI.equals(qms.getNoMetaNamePolicy(),"appear") || Strings.CI.equals(qms.getNoMetaNamePolicy(),"disappear")) {
                    this.noMetaNamePolicy = qms.getNoMetaNamePolicy();
                }
                this.queryMetas.add(qms);
            });
        }
        if (CollectionUtils.isNotEmpty(queryMetas)) {
            this.type = Branch.ALLNAVISWITHQMS;
            this.currentPosition = ".0";
        }
    }

    @Override
    public void startElement(String uri, String localName, String qname, Attributes attributes) {
        // Outside the filtered mode, the pending topic is flushed before a new one starts. A
        // parent is therefore closed as soon as its first child begins.
        if (Strings.CS.equals("topic", qname)) {
           if (this.type == Branch.ALLNAVISWITHQMS) {
               setFilterNavis(attributes);
           } else {
               addTopic();
               switch (this.type) {
                   case ALLNAVIS :
                       setAllNavis(attributes);
                       break;
                   case FIRSTFLOOR :
                       setFirstFloorTopics(attributes);
                       break;
                   case GETBYPOSITION :
                       setTopicsByPosition(attributes);
                       break;
                   case GETCHILD :
                       setChilds(attributes);
                       break;
                   case FINDBYURL :
                       findByUrl(attributes);
                       break;
                   case FINDBYID :
                       findById(attributes);
                       break;
                   default :
                       CodeCCUtils.INSTANCE.debugLog(LOGGER,"{0}, startElement unKnow qName:{1} ",
                               new Object[]{docId,  qname});

               }
           }
        } else {
            CodeCCUtils.INSTANCE.debugLog(LOGGER,"{0}, startElement unKnow qName:{1} ", new Object[]{docId, qname});
        }
    }

    /**
     * Records the position of the first topic whose url matches exactly. Later matches are ignored
     * because targetPositon is then non-blank.
     */
    private void findByUrl(Attributes attributes) {
        if (StringUtils.isNotBlank(this.targetPositon)) {
            return;
        }
        if (Strings.CS.equals(this.targetTopicUrl, attributes.getValue("url"))) {
            this.targetPositon = attributes.getValue("position");
        }
    }

    private void findById(Attributes attributes) {
        if (StringUtils.isNotBlank(this.targetPositon)) {
            return;
        }
        if (Strings.CS.equals(this.targetTopicId, attributes.getValue("id"))) {
            this.targetPositon = attributes.getValue("position");
        }
    }

    /**
     * Emits top-level topics plus every topic whose parent lies on the path to the target. For
     * target "2.3", topics under "2" and "2.3" are emitted, which gives the siblings along the
     * path and the target's children.
     */
    private void setTopicsByPosition(Attributes attributes) {
        String parentPosition = attributes.getValue("parentPosition");

        if (StringUtils.isNotBlank(parentPosition) && !parentsSet.contains(parentPosition)) {
            return;
        }
        creatTopic(attributes);
    }

    private void setChilds(Attributes attributes) {
        if (parentsSet.isEmpty()) {
            return;
        }
        // Only direct children of the target are emitted. A parentPosition that matches only a
        // prefix of the target does not count.
        if (Strings.CS.equals(attributes.getValue("parentPosition"), this.targetPositon)) {
            creatTopic(attributes);
        }
    }

    private void setFirstFloorTopics(Attributes attributes) {
        String position = attributes.getValue("position");
        // A position without a dot is a top-level topic.
        if (position.indexOf(".") >=0) {
            return;
        }
        creatTopic(attributes);
    }

    private void setAllNavis(Attributes attributes) {
        creatTopic(attributes);
    }

    private void setFilterNavis(Attributes attributes) {

        // A rejected topic pushes false only when some kept topic is already open. Kept
        // descendants of a rejected topic are numbered at the rejected topic's own level.
        if (filterNavi(attributes)) {
            if (!isFilterNavi.isEmpty()) {
                isFilterNavi.push(false);
            }
            return;
        }

        isFilterNavi.push(true);
        // A topic is still open here. It is a parent only if no kept topic ended since it started,
        // and its nextName is the name of this next kept topic.
        if (topicSb.length() >0) {
            topicSb.append(String.format(Locale.ENGLISH,"\"isParent\":\"%s\",", String.valueOf(isParent)));
            topicSb.append(String.format(Locale.ENGLISH,"\"nextName\":\"%s\"",
                    NaviUtils.handlerSpecialCharacter(attributes.getValue("txt"))));
        }
        // This topic's object is left ending with a comma. isParent and nextName are added when
        // the next kept topic starts, or addTopic closes it with an empty nextName.
        addTopic();
        this.isParent = true;
        topicSb.append("{");
        getTopicBaseInfo(attributes);
        // getCurrentPosition must run before getParentPosition, because it advances
        // currentPosition to this topic's own number.
        topicSb.append(String.format(Locale.ENGLISH,"\"position\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(getCurrentPosition())));
        topicSb.append(String.format(Locale.ENGLISH,"\"real_position\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("position"))));
        topicSb.append(String.format(Locale.ENGLISH,"\"parentPosition\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(getParentPosition())));
        topicSb.append(String.format(Locale.ENGLISH,"\"preName\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(this.preName)));
        this.preName = attributes.getValue("txt");
        positionPush();
    }

    /**
     * Rejects the topic if any meta is unmatched. Under "appear", a topic lacking that meta's name
     * or carrying no tags is still kept, but one tagged with the name and only other values is
     * rejected. Under "disappear", any unmatched topic is rejected.
     */
    private boolean filterNavi(Attributes attributes) {
        String tagsStr = attributes.getValue("tags");

        Iterator<QueryMetaAndFilterDto> valueDtos = this.queryMetas.iterator();
        while (valueDtos.hasNext()) {
            QueryMetaAndFilterDto valueDto = valueDtos.next();
            if (!isContains(valueDto, tagsStr) &&
                    (!Strings.CI.equals(noMetaNamePolicy,"appear") || !isEmpty(valueDto, tagsStr))) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the topic's tag list for the meta's nameId contains at least one of the meta's
     * valueIds.
     */
    private boolean isContains(QueryMetaAndFilterDto valueDto, String tagsStr) {
        boolean isContainFlag = false;
        Map<String, List<String>> tagsMap = getTagsMap(tagsStr);
        if (tagsMap.containsKey(valueDto.getNameId())) {
            for (String valueId : valueDto.getValueIds()) {
                if (tagsMap.get(valueDto.getNameId()).contains(valueId)) {
                    isContainFlag = true;
                }
            }
        }
        return isContainFlag;
    }

    /**
     * True when the topic has no tags, "[]", no entry for this nameId, or a matching value.
     * filterNavi calls it only after a failed match, so there it is true just for the missing-tag
     * cases.
     */
    private boolean isEmpty(QueryMetaAndFilterDto valueDto, String tagsStr) {
        boolean isEmptyFlag = false;
        if (StringUtils.isBlank(tagsStr) || Strings.CI.equals(tagsStr,"[]")) {
            return true;
        }

        Map<String, List<String>> tagsMap = getTagsMap(tagsStr);
        if (!tagsMap.containsKey(valueDto.getNameId())) {
            return true;
        }
        for (String valueId : valueDto.getValueIds()) {
            if (tagsMap.get(valueDto.getNameId()).contains(valueId)) {
                isEmptyFlag = true;
            }
        }

        return isEmptyFlag;
    }

    @NotNull
    private static Map<String, List<String>> getTagsMap (String tagsStr) {
        Map<String, List<String>> tagsMap = Optional.ofNullable(tagsStr)
                .map(tagsJson -> JSON.parseArray(tagsJson, QueryMetaAndFilterDto.class))
                .orElse(new ArrayList<>())
                .stream()
                .collect(Collectors.toMap(QueryMetaAndFilterDto::getNameId, QueryMetaAndFilterDto::getValueIds));
        return tagsMap;
    }

    /**
     * Copies the XML attributes as they are. position also fills real_position, and isParent,
     * preName and nextName are read from the element rather than computed. No trailing comma is
     * written, so addTopic's "}," closes the object.
     */
    private void creatTopic(Attributes attributes) {
        topicSb.append("{");
        getTopicBaseInfo(attributes);
        topicSb.append(String.format(Locale.ENGLISH,"\"position\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("position"))));
        topicSb.append(String.format(Locale.ENGLISH,"\"real_position\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("position"))));
        topicSb.append(String.format(Locale.ENGLISH,"\"parentPosition\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("parentPosition"))));
        topicSb.append(String.format(Locale.ENGLISH,"\"isParent\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("isParent"))));
        topicSb.append(String.format(Locale.ENGLISH,"\"preName\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("preName"))));
        topicSb.append(String.format(Locale.ENGLISH,"\"nextName\":\"%s\"",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("nextName"))));
    }

    private void getTopicBaseInfo(Attributes attributes) {
        topicSb.append(String.format(Locale.ENGLISH,"\"docId\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("docId"))));
        topicSb.append(String.format(Locale.ENGLISH,"\"pidId\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("pidId"))));
        topicSb.append(String.format(Locale.ENGLISH,"\"topicId\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("id"))));
        topicSb.append(String.format(Locale.ENGLISH,"\"topicUrl\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("url"))));
        topicSb.append(String.format(Locale.ENGLISH,"\"name\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(attributes.getValue("txt"))));
    }

    @Override
    public void endElement(String uri, String localName, String qname) {
        if ("topic".equals(qname)) {
            if (this.type == Branch.ALLNAVISWITHQMS) {
                // Only a kept topic's end shrinks the depth and marks the next pending topic as a
                // non-parent. Rejected ends, and ends with an empty stack, do nothing.
                if (! isFilterNavi.isEmpty() && isFilterNavi.pop()) {
                    this.isParent = false;
                    positionPop();
                }
                return;
            } else {
                addTopic();
            }
        } else {
            CodeCCUtils.INSTANCE.debugLog(LOGGER,"{0}, endElement unKnow qName:{1} ", new Object[]{docId, qname});
        }
    }

    @Override
    public void endDocument() {
        // With no topics, topicsSb is just "[" and becomes "]". getTopicStr detects this by length
        // and returns an empty JSON array instead.
        addTopic();
        topicsSb.replace(topicsSb.length()-1,topicsSb.length(),"]");
    }

    private void addTopic() {
        if (topicSb.length() <=0) {
            return;
        }
        // In filtered mode, a topic not followed by another kept topic still ends with a comma, so
        // an empty nextName is added to finish it.
        if (type == Branch.ALLNAVISWITHQMS
                && Strings.CS.equals(topicSb.substring(topicSb.length() - 1), ",")) {
            topicSb.append("\"nextName\":\"\"");
        }
        topicSb.append("},");
        topicsSb.append(topicSb);
        topicSb.setLength(0);
    }

    public String getPostion() {
        return this.targetPositon;
    }

    public String getTopicStr() {
        if (topicsSb.length() <= 1) {
            return JSON.toJSONString(new ArrayList<>());
        }
        return topicsSb.toString();
    }

    private String getParentPosition() {
        // An index of 0 means a top-level topic, whose parent is "". For ".1.2", the result is
        // "1".
        int index = currentPosition.lastIndexOf(".");
        if (index <= 0) {
            return "";
        }
        return currentPosition.substring(1, index);
    }

    private String getCurrentPosition() {
        int index = currentPosition.lastIndexOf(".");
        // Advances the last segment and returns the position without its leading dot: ".1.0"
        // becomes ".1.1" and returns "1.1".
        int position = Integer.parseInt(currentPosition.substring(index + 1)) + 1;
        currentPosition = currentPosition.substring(0, index) + "." + position;
        return currentPosition.substring(1);
    }

    private void positionPush() {
        // Opens a new depth for this topic's children, numbered from 0.
        this.currentPosition = this.currentPosition + ".0";
    }
    private void positionPop() {
        // Drops the last segment when a kept topic ends, so ".1.2.0" returns to ".1.2".
        int index = currentPosition.lastIndexOf(".");
        currentPosition = currentPosition.substring(0, index);
    }

    /**
     * Selects which topics startElement emits. A non-empty filtered query-meta list forces
     * ALLNAVISWITHQMS, whatever the constructor was given.
     */
    public enum Branch {
        ALLNAVIS,
        ALLNAVISWITHQMS,
        FIRSTFLOOR,
        GETBYPOSITION,
        GETCHILD,
        FINDBYURL,
        FINDBYID
    }
}
