/*
 * Streams a navigation XML of nested topic elements and, depending on the Branch given at
 * construction, builds a JSON array string of chosen topics, finds a target topic's position,
 * records the names before and after it, or reads a topic total. startElement sends each topic to
 * the branch's handler through parseHandlerMap, and parentStack holds the positions of the open
 * ancestor topics. A selected topic waits in tempTopicJsonStr until the next topic start or
 * endDocument, because nextName and isParent are only known then. Parsing is cut short by throwing
 * SAXException with NAVI_PARSER_END, which the caller must treat as a normal end before reading
 * the getters.
 */
package com.huawei.support.icscbb.hdx.common.navi.parse;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.XmlPropertyMappingEnum;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.navi.NaviUtils;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX方式解析XML
 */
public class SaxParserHdxNavi extends DefaultHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SaxParserHdxNavi.class);
    /**
     * TOPIC栈
     */
    private Stack<String> parentStack = new Stack<>();

    /**
     * 记录GetByPosition的分支情况
     */
    private Set<String> parentSet = new HashSet<>();

    /**
     * 默认构造为当前业务分支
     */
    private Branch type;

    /**
     * 当前节点是否存在子节点
     */
    private boolean isParent;

    /**
     * 预定位节点位置
     */
    private String targetPosition;

    /**
     * 预定位节点id
     */
    private String targetTopicId;

    /**
     * 预定位url
     */
    private String targetTopicUrl;

    /**
     * 业务数据id
     */
    private String targetLibId;

    /**
     * 业务数据版本
     */
    private String targetLibV;

    /**
     * 预定位页码
     */
    private String targetPageNum;

    /**
     * 上一个节点名
     */
    private String preName;

    /**
     * 下一个节点名
     */
    private String nextName;

    /**
     * 根目录topic的个数
     */
    private String topicTotal;

    /**
     * 是否为下一个节点
     */
    private boolean isNextNode = false;

    /**
     * 快速对比的值
     */
    private String quickComparison = "";

    /**
     * getNextName、getPreName同一阶内会出现的命名
     */
    private Deque<String> nameDeque = new ArrayDeque<>();

    /**
     * 存放topic字段的json字符串
     */
    private StringBuffer topicsJsonStr = new StringBuffer();

    /**
     * 组装节点topic的临时json字符串
     */
    private StringBuffer tempTopicJsonStr = new StringBuffer();

    /**
     * 是否快速返回
     */
    private boolean enableFastReturn = false;

    /**
     * 业务是否应该停止遍历
     */
    private boolean shouldAbort = false;

    /**
     * 解析服务分支及业务处理
     */
    private Map<Branch, Consumer<Attributes>> parseHandlerMap = Map.ofEntries(Map.entry(Branch.FIRSTFLOOR,
            (Consumer<Attributes>) this::setFirstFloorTopics),
            Map.entry(Branch.GETBYPOSITION, (Consumer<Attributes>) this::setTopicsByPosition),
            Map.entry(Branch.GETCHILD, (Consumer<Attributes>) this::setChilds),
            Map.entry(Branch.FINDBYURL, (Consumer<Attributes>) this::findByUrl),
            Map.entry(Branch.FINDBYID, (Consumer<Attributes>) this::findById),
            Map.entry(Branch.FINDSPECIFYBYURL, (Consumer<Attributes>) this::findSpecifyByUrl),
            Map.entry(Branch.FINDBYIDIGNORECASE, (Consumer<Attributes>) this::findByIdIgnoreCase),
            Map.entry(Branch.FINDBYPAGENUM, (Consumer<Attributes>) this::findByPageNum),
            Map.entry(Branch.GETUPDOWNNAME, (Consumer<Attributes>) this::getUpDownName),
            Map.entry(Branch.ALLNAVI, (Consumer<Attributes>) this::creatTopic));

    /**
     * 无需定位时使用
     *
     * @param branch 业务分支
     */
    public SaxParserHdxNavi(Branch branch) {
        initialize(branch);
    }

    /**
     * 创建解析服务对象并定位指定节点
     *
     * @param topic  包含指定节点信息的对象
     * @param branch 业务分支
     */
    public SaxParserHdxNavi(NaviContentDo topic, Branch branch) {
        // initialize runs first so the JSON buffer starts with "[" before any target fields are
        // set; positionHandle must follow the assignment of targetPosition.
        initialize(branch);
        targetPosition = topic.getPosition();
        targetTopicId = topic.getTopicId();
        targetTopicUrl = topic.getTopicUrl();
        targetLibId = topic.getLibId();
        targetLibV = topic.getLibv();
        targetPageNum = topic.getPageNum();
        positionHandle();
    }

    /**
     * 创建支持快速返回的解析服务对象
     *
     * @param topic          包含指定节点信息的对象
     * @param branch         业务分支
     * @param enableFastReturn 是否启用快速返回
     */
    public SaxParserHdxNavi(NaviContentDo topic, Branch branch, boolean enableFastReturn) {
        // positionHandle has already run in the delegated constructor, so fast return affects only
        // the parse itself.
        this(topic, branch);
        this.enableFastReturn = enableFastReturn;
    }

    /**
     * 记录定位节点的各级父位置
     */
    private void positionHandle() {
        // With a blank target, parentSet stays empty, so GETBYPOSITION accepts only top-level
        // topics.
        if (StringUtils.isBlank(targetPosition)) {
            return;
        }
        String[] levels = targetPosition.split("\\.");
        // For the target "2.3.1" the set becomes {"2", "2.3", "2.3.1"}, which is the target and
        // each of its ancestors.
        StringBuffer positionSplice = new StringBuffer(levels[0]);
        parentSet.add(positionSplice.toString());
        for (int i = 1; i < levels.length; i++) {
            positionSplice.append("." + levels[i]);
            parentSet.add(positionSplice.toString());
        }
    }


    /**
     * The leading "[" is why getTopicStr treats a length of 1 or less as "no topics".
     */
    private void initialize(Branch branch) {
        type = branch;
        isParent = false;
        topicsJsonStr.setLength(0);
        topicsJsonStr.append("[");
        preName = "";
        nextName = "";
    }

    /**
     * 业务分支细化
     */
    @Override
    public void startElement(String uri, String localName, String qname, Attributes attributes) throws SAXException {
        // topicTotal is read only in the GETTOTAL branch; in other branches the element reaches
        // the warning below.
        if (type == Branch.GETTOTAL && StringUtils.equals(qname, "topicTotal")) {
            setTopicTotal(attributes);
        } else if (StringUtils.equals(qname, "topics")) {
            // This value is copied into every topic created after it.
            quickComparison = attributes.getValue("quickComparison");
        } else if (StringUtils.equals(qname, "topic")) {
            // Flushes the pending topic first, so the txt of this topic, the next one in document
            // order, becomes its nextName.
            addTopic(attributes.getValue("txt"));
            // 快速返回时提前结束解析
            if (enableFastReturn && shouldAbort) {
                // When a handler set shouldAbort on an earlier topic, the array is closed here
                // because endDocument is not called once the handler throws; the trailing comma,
                // or a bare "[", becomes "]".
                topicsJsonStr.replace(topicsJsonStr.length() - 1, topicsJsonStr.length(), "]");
                throw new SAXException(NaviHdxConstants.NAVI_PARSER_END);
            }
            // If the next topic starts before this one ends, it is a child, and the flush at that
            // point records this topic as a parent.
            isParent = true;
            // A branch with no map entry, such as GETTOTAL, does nothing for topics.
            Optional.ofNullable(parseHandlerMap.get(type)).ifPresent(handler -> handler.accept(attributes));
            // The push comes after the handler, so inside handlers parentStack.peek() is the
            // current topic's parent, not the topic itself.
            parentStack.push(attributes.getValue("position"));
        } else {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "StartElement unKnow qName:{0} ", qname);
        }
    }

    /**
     * 获取TopicTotal
     *
     * @param attributes xml属性
     * @throws SAXException 忽略异常
     */
    private void setTopicTotal(Attributes attributes) throws SAXException {
        // Stops the parse as soon as the total is read; a missing attribute leaves topicTotal null
        // and getTotal returns 0.
        topicTotal = attributes.getValue("topicTotal");
        throw new SAXException(NaviHdxConstants.NAVI_PARSER_END);
    }

    /**
     * 获取前后名
     *
     * @param attributes xml属性
     */
    private void getUpDownName(Attributes attributes) {
        // 命中定位节点时，队列中最后一个名称为前一名
        if (!StringUtils.isBlank(targetPosition) && StringUtils.equals(targetPosition, attributes.getValue(
                "position"))) {
            // The deque holds the txt of every earlier topic in document order, so preName is the
            // topic just before the target, or null when the target is first.
            preName = nameDeque.peekLast();
            isNextNode = true;
            return;
        }

        // 定位节点之后的第一个名称为下一名
        nameDeque.add(attributes.getValue("txt"));
        // Only the first topic after the target sets nextName; the flag is then cleared.
        if (isNextNode) {
            nextName = nameDeque.peekLast();
            isNextNode = false;
        }
    }

    /**
     * 查询页码匹配的节点id
     *
     * @param attributes xml属性
     */
    private void findByPageNum(Attributes attributes) {
        // Only the first match is kept, because once targetPosition is set the blank check fails
        // for later topics; shouldAbort stops the parse only when fast return is enabled.
        if (!StringUtils.isNotBlank(targetPosition) && StringUtils.equals(targetPageNum,
                attributes.getValue("pageNum"))) {
            targetPosition = attributes.getValue("position");
            shouldAbort = true;
        }
    }

    /**
     * 查询地址匹配的节点id
     *
     * @param attributes xml属性
     */
    private void findByUrl(Attributes attributes) {
        // Same first-match rule as findByPageNum, matched on the url attribute.
        if (!StringUtils.isNotBlank(targetPosition) && StringUtils.equals(targetTopicUrl,
                attributes.getValue("url"))) {
            targetPosition = attributes.getValue("position");
            shouldAbort = true;
        }
    }

    /**
     * 查询id匹配的节点
     *
     * @param attributes xml属性
     */
    private void findById(Attributes attributes) {
        // Same first-match rule, matched on the id attribute with exact case.
        if (!StringUtils.isNotBlank(targetPosition) && StringUtils.equals(targetTopicId, attributes.getValue("id"))) {
            targetPosition = attributes.getValue("position");
            shouldAbort = true;
        }
    }

    /**
     * 查询url，libId，libVersion匹配的节点
     *
     * @param attributes xml属性
     */
    private void findSpecifyByUrl(Attributes attributes) {
        // A match needs url, libId and libVersion all equal to the target values.
        if (!StringUtils.isNotBlank(targetPosition) && StringUtils.equals(targetTopicUrl,
                attributes.getValue("url"))
                && StringUtils.equals(targetLibId, attributes.getValue("libId"))
                && StringUtils.equals(targetLibV, attributes.getValue("libVersion"))
        ) {
            targetPosition = attributes.getValue("position");
            shouldAbort = true;
        }
    }

    /**
     * 查询id匹配的节点 (TopicId忽略大小写)
     *
     * @param attributes xml属性
     */
    private void findByIdIgnoreCase(Attributes attributes) {
        // Same as findById, but ids that differ only in letter case also match.
        if (!StringUtils.isNotBlank(targetPosition) && StringUtils.equalsIgnoreCase(
                targetTopicId, attributes.getValue("id"))) {
            targetPosition = attributes.getValue("position");
            shouldAbort = true;
        }
    }

    /**
     * 返回定位节点所在各级分支的节点
     *
     * @param attributes xml属性
     */
    private void setTopicsByPosition(Attributes attributes) {
        // With target "2.4", the topic "3.1" gives 3 > 2, so shouldAbort is set and the parse
        // stops at the next topic start.
        if (enableFastReturn) {
            String currentPosition = attributes.getValue("position");
            // 非预定位节点顶级分支已超出预期分支，需跳出业务逻辑
            shouldAbort = isNextTopic(currentPosition, targetPosition, true);
            // In fast mode, top-level topics outside the target's top-level branch are skipped.
            if (parentStack.empty() && !isSameTopLevel(currentPosition, targetPosition)) {
                return;
            }
        }
        // Keeps top-level topics and those whose parent is the target or one of its ancestors: for
        // the target "2.3", "2.1" and "2.3.4" are kept but "2.1.5" is not.
        if (!parentStack.empty() && !parentSet.contains(parentStack.peek())) {
            return;
        }
        creatTopic(attributes);
    }

    /**
     * 返回指定定位的子节点
     *
     * @param attributes xml属性
     */
    private void setChilds(Attributes attributes) {
        // Direct children of the target are those whose parent position equals it.
        if (!parentStack.empty() && StringUtils.equals(parentStack.peek(), targetPosition)) {
            creatTopic(attributes);
            return;
        }
        // 为true会抛出异常
        shouldAbort = enableFastReturn && isNextTopic(attributes.getValue("position"), targetPosition, false);
    }

    /**
     * 返回第一层节点
     *
     * @param attributes xml属性
     */
    private void setFirstFloorTopics(Attributes attributes) {
        // A position without a dot is treated as a top-level topic.
        String position = attributes.getValue("position");
        if (position.indexOf(".") >= 0) {
            return;
        }
        creatTopic(attributes);
    }

    /**
     * 生成节点所需字段(不包括下一名和isParent)
     *
     * @param attributes xml属性
     */
    private void creatTopic(Attributes attributes) {
        // The object is left open with a trailing comma; addTopic later appends nextName and
        // isParent and closes it.
        tempTopicJsonStr.append("{");
        for (XmlPropertyMappingEnum queryNewXmlMapper : XmlPropertyMappingEnum.values()) {
            final String attrKeyWhenQuery = queryNewXmlMapper.getAttrKeyWhenQuery();
            // These two keys are skipped here because baseLibv is taken from the libVersion
            // attribute below.
            if (StringUtils.equalsAny(attrKeyWhenQuery, "target", "baseLibv")) {
                continue;
            }
            appendTopicAttr(attrKeyWhenQuery, attributes.getValue(queryNewXmlMapper.getAttrKeyWhenCreate()));
        }
        appendTopicAttr("baseLibv", attributes.getValue("libVersion"));
        // Because the current topic is not yet pushed, the top of the stack is its parent;
        // top-level topics pass null.
        appendTopicAttr("parentPosition", parentStack.empty() ? null : parentStack.peek());
        appendTopicAttr("quickComparison", quickComparison);
    }

    private void appendTopicAttr(String attrKey, String attrValue) {
        tempTopicJsonStr.append(String.format(Locale.ENGLISH, "\"%s\":\"%s\",", attrKey,
                NaviUtils.handlerSpecialCharacter(attrValue)));
    }

    @Override
    public void endElement(String uri, String localName, String qname) {
        // Resetting isParent means a topic that closes before the next topic starts is flushed
        // with isParent "false".
        if (StringUtils.equals(qname, "topic")) {
            parentStack.pop();
            isParent = false;
        } else {
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "EndElement unKnow qName:{0} ", qname);
        }
    }

    /**
     * 补充最后一个topic的剩余字段
     */
    @Override
    public void endDocument() {
        // Flushes the last pending topic, which has no following topic, with an empty nextName.
        addTopic("");
        // A trailing comma after the last topic, or the bare "[" when none was added, is replaced
        // by "]".
        topicsJsonStr.replace(topicsJsonStr.length() - 1, topicsJsonStr.length(), "]");
        quickComparison = "";
    }

    private void addTopic(String topicNextName) {
        // An empty buffer means no topic is pending, so repeated calls add nothing.
        if (tempTopicJsonStr.length() <= 0) {
            return;
        }
        // 补充下一名
        tempTopicJsonStr.append(String.format(Locale.ENGLISH, "\"nextName\":\"%s\",",
                NaviUtils.handlerSpecialCharacter(topicNextName)));
        // isParent is written as the string "true" or "false", not as a JSON boolean.
        tempTopicJsonStr.append(String.format(Locale.ENGLISH, "\"isParent\":\"%s\"", isParent));
        tempTopicJsonStr.append("},");
        topicsJsonStr.append(tempTopicJsonStr);
        tempTopicJsonStr.setLength(0);
    }

    /**
     * 直接获取定位节点
     *
     * @return 定位节点
     */
    public String getPosition() {
        return targetPosition;
    }

    /**
     * 直接获取生成的json串
     *
     * @return topic 生成的json串
     */
    public String getTopicStr() {
        // A buffer of just "[" (no closing) or "]" (closed with no topics) falls here and returns
        // an empty JSON array.
        if (topicsJsonStr.length() <= 1) {
            return JSON.toJSONString(new ArrayList<String>());
        }
        return topicsJsonStr.toString();
    }

    /**
     * 获取根目录topic的个数
     *
     * @return 根目录topic的个数
     */
    public int getTotal() {
        int totalInt = 0;
        if (StringUtils.isNotBlank(topicTotal)) {
            // BigDecimal accepts values such as "12.0", and intValue drops any fraction; a
            // non-numeric total throws NumberFormatException.
            totalInt = new BigDecimal(topicTotal).intValue();
        }
        return totalInt;
    }

    /**
     * getPreName
     *
     * @return preName
     */
    public String getPreName() {
        // preName can be null when the target is the first topic, since peekLast returns null on
        // an empty deque.
        return Optional.ofNullable(preName).orElse("");
    }

    /**
     * getNextName
     *
     * @return nextName
     */
    public String getNextName() {
        return Optional.ofNullable(nextName).orElse("");
    }

    /**
     * 判断当前节点与定位节点是否属于同一顶级分支
     */
    private boolean isSameTopLevel(String currentPosition, String targetPosition) {
        // Only the first segments are compared: "2.7" and "2.1.3" share the top level "2".
        if (StringUtils.isAnyBlank(currentPosition, targetPosition)) {
            return false;
        }
        String[] currentLevels = currentPosition.split("\\.");
        String[] targetLevels = targetPosition.split("\\.");
        return StringUtils.equals(currentLevels[0], targetLevels[0]);
    }

    /**
     * GET_BY_POSITION：当前分支已超出预期分支，获取最顶级分支。 GET_CHILD: 当前分支已超出预期分支，仅获取同级分支。
     *
     * @return 是否是下一个分支
     */
    private boolean isNextTopic(String currentPosition, String targetPosition, boolean isOnlyTopLevel) {
        // Blank input counts as "not past the target", so no abort is requested.
        if (StringUtils.isAnyBlank(currentPosition, targetPosition)) {
            return false;
        }
        String[] currentLevels = currentPosition.split("\\.");
        String[] targetLevels = targetPosition.split("\\.");
        // In top-level mode only the first segment is compared; otherwise comparison runs over the
        // levels both positions share.
        int minLevel = isOnlyTopLevel ? 1 : Math.min(targetLevels.length, currentLevels.length);
        for (int index = 0; index < minLevel; index++) {
            // Segments are compared as integers, so "10" is after "9"; a segment that is not a
            // number throws NumberFormatException.
            int currentLevel = Integer.parseInt(currentLevels[index]);
            int targetLevel = Integer.parseInt(targetLevels[index]);
            if (currentLevel != targetLevel) {
                // The first differing level decides: for the target "2.3", "2.4" is after it,
                // while "2.2" is not.
                return currentLevel > targetLevel;
            }
        }
        // Equal shared prefixes, such as an ancestor or a descendant of the target, are not
        // treated as past it.
        return false;
    }

    /**
     * 目录定位分支类型
     */
    public enum Branch {
        FIRSTFLOOR,
        GETBYPOSITION,
        GETCHILD,
        FINDBYURL,
        FINDSPECIFYBYURL,
        FINDBYID,
        FINDBYIDIGNORECASE,
        FINDBYPAGENUM,
        GETUPDOWNNAME,
        /**
         * Has no entry in parseHandlerMap; startElement handles it directly through the topicTotal
         * element.
         */
        GETTOTAL,
        /**
         * 全量获取目录
         */
        ALLNAVI,
    }
}
