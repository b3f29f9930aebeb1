/*
 * Reads a topic-metadata XML and turns each topic element, with its propertys, tags, content and
 * relations children, into one metadata record plus relation records. In bulk mode (first
 * constructor), records collect in two lists that are written every 100 entries and again at
 * endDocument. The writes go through the given DAOs, or through the static mappers when a DAO is
 * null. In lookup mode (second constructor), only the topic whose id matches targetTopicId is
 * built; when it closes, endElement keeps it and throws SAXException to stop the parse, and the
 * caller reads it with getTopic. Flags set at each container's start and cleared at its end decide
 * which child elements are read.
 */
package com.huawei.support.icscbb.hwics.common.navi.parse;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDao;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicRelationDao;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicRelationDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicMetaDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.QueryMetaAndFilterDto;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMetaMapper;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicRelationMapper;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXParserTopicMeta extends DefaultHandler {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SAXParserTopicMeta.class);

    private static final int TOPICDTOLIST_MAX = 100;

    private static final IcsNaviTopicMetaMapper ICS_TOPICMETA_MAPPER = DbMapperUtils.getMapper(IcsNaviTopicMetaMapper.class);

    private static final IcsNaviTopicRelationMapper ICS_TOPICRELATION_MAPPER = DbMapperUtils.getMapper(IcsNaviTopicRelationMapper.class);

    private IcsNaviTopicMetaDao icsNaviTopicMetaDao;

    /**
     * Metadata records awaiting a write; the list is cleared after each batch write.
     */
    private List<IcsTopicMetaDo> icsTopicMetaDoList = new ArrayList<>(TOPICDTOLIST_MAX);

    private IcsNaviTopicRelationDao icsNaviTopicRelationDao;

    /**
     * Relation records awaiting a write, batched separately from the metadata list.
     */
    private List<IcsTopicRelationDo> icsTopicRelationDtoList = new ArrayList<>(TOPICDTOLIST_MAX);

    /**
     * Record of the open topic; it is null between topics and, in lookup mode, stays null until
     * the target topic starts.
     */
    private IcsTopicMetaDo topicMetaDto = null;

    /**
     * Key-value pairs from the property elements of the current propertys block; a repeated key
     * keeps the last value.
     */
    private Map<String, String> propertysMap = null;

    /**
     * Tag groups of the current tags block, keyed by metanameid.
     */
    private Map<String, QueryMetaAndFilterDto> queryMap = null;

    private List<QueryMetaAndFilterDto> tagsList = null;

    private String docId;

    private String projectId;

    private String lang;

    private String issuedate;

    /**
     * True while inside a topic; only then are propertys, tags, content and relations read.
     */
    private boolean isTopicChild;

    private boolean isPropertyChild;

    private boolean isTagsChild;

    private boolean isRelationsChild;

    /**
     * Running totals used only for the log lines; they grow each time a batch is written.
     */
    private int topicMetaNum = 0;

    private int topicRelationNum = 0;

    /**
     * Id searched for in lookup mode.
     */
    private String targetTopicId;

    private boolean branch = false;

    /**
     * Becomes true at the target topic's start and is never reset, so all later elements are
     * processed.
     */
    private boolean isTargetChild = false;

    private IcsTopicMetaDo targetTopicDo;

    /**
     * Bulk-mode constructor; base values are copied as they are, including nulls.
     */
    public SAXParserTopicMeta(IcsTopicBaseDo topicBaseDto, IcsNaviTopicMetaDao icsNaviTopicMetaDao, IcsNaviTopicRelationDao icsNaviTopicRelationDao) {
        this.icsNaviTopicMetaDao = icsNaviTopicMetaDao;
        this.icsNaviTopicRelationDao = icsNaviTopicRelationDao;
        this.docId = topicBaseDto.getDocId();
        this.projectId = topicBaseDto.getProjectId();
        this.lang = topicBaseDto.getLang();
        this.issuedate = topicBaseDto.getIssuedate();
        this.isTopicChild = false;
        this.isPropertyChild = false;
        this.isTagsChild = false;
        this.isRelationsChild = false;
    }

    /**
     * Lookup-mode constructor: the DAOs, projectId, lang and issuedate stay null, and branch makes
     * endDocument skip all writes.
     */
    public SAXParserTopicMeta(String docId, String topicId) {
        this.docId = docId;
        this.targetTopicId = topicId;
        this.branch = true;
    }

    /**
     * 元素开始 增加当前元素的topicMeta数据对象，并将xml文件中属性保存到对象
     *
     * @param uri
     * @param localName
     * @param qName
     * @param attributes
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The root element is ignored on both start and end.
        if ("topics".equals(qName)) {
            return;
        }

        if (this.branch) {
            // Strings.CS compares case-sensitively and accepts null, so any topic whose id does
            // not match, including one with no id, is skipped.
            if (Strings.CS.equals("topic", qName) &&
                    !Strings.CS.equals(IcsNaviUtil.getAttributeValue(attributes, "id"), this.targetTopicId)) {
                return;
            } else if ((Strings.CS.equals("topic", qName) || this.isTargetChild)) {
                this.isTargetChild = true;
                creatTopicInfo(qName, attributes);
            }
            return;
        }
        // Bulk mode processes every element.
        creatTopicInfo(qName, attributes);
    }

    /**
     * 创建topic信息
     *
     * @param qName
     * @param attributes
     */
    private void creatTopicInfo(String qName, Attributes attributes) {
        if ("topic".equals(qName)) {
            createTopicforMeta(attributes);
        } else if (isTopicChild) {
            checkTopicChild(qName, attributes);
        } else {
            CodeCCUtils.INSTANCE.debugLog(LOGGER,String.format(Locale.ENGLISH,"topic_meta.xml startElement unKnow qName not in topic，qName:%s ", qName));
        }
    }

    /**
     * 元素结束 添加元素数据对象，并重置元素对象标签
     *
     * @param uri
     * @param localName
     * @param qName
     * @throws SAXException
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("topics".equals(qName)) {
            return;
        }
        if ("topic".equals(qName)) {
            // In lookup mode, a topic end with no record comes from a skipped topic and only
            // resets the state below.
            if (this.branch) {
                if (this.topicMetaDto != null) {
                    this.targetTopicDo = topicMetaDto;
                    // The exception stops the parser at once, so nothing after the target is read;
                    // the caller must catch it and then call getTopic.
                    throw new SAXException("Find target topic success.");
                }
            } else {
                // Bulk mode stores the finished record, which may trigger a batch write.
                addTopicMetaToList();
            }
            // Clearing isTopicChild means elements between topics are only logged.
            this.topicMetaDto = null;
            this.isTopicChild = false;
        } else if (isTopicChild) {
            endCheckTopicChild(qName);
        } else {
            CodeCCUtils.INSTANCE.debugLog(LOGGER,String.format(Locale.ENGLISH,"topic_meta.xml endElement unKnow qName not in topic，qName:%s ", qName));
        }
    }

    /**
     * xml文件解析结束，保存剩余的元素数据到数据库
     */
    @Override
    public void endDocument() {
        // In lookup mode nothing is written; if the target was never found, getTopic returns null.
        if (this.branch) {
            return;
        }
        this.endAddDto();
    }

    private void endAddDto() {
        CodeCCUtils.INSTANCE.debugLog(LOGGER, String.format(Locale.ENGLISH,"SAXParser topic_meta.xml in docId:%s", this.docId));
        // The remainder of each list is written here, even when it is empty.
        putTopicMetaDataToDb(this.icsTopicMetaDoList);
        // Leftover records are counted after the final write, so the logged totals include every
        // batch.
        topicMetaNum = topicMetaNum + this.icsTopicMetaDoList.size();
        CodeCCUtils.INSTANCE.debugLog(LOGGER, String.format(Locale.ENGLISH,"TopicMeta total is : %d", topicMetaNum));

        putTopicRelationDataToDb(this.icsTopicRelationDtoList);
        topicRelationNum = topicRelationNum + this.icsTopicRelationDtoList.size();
        CodeCCUtils.INSTANCE.debugLog(LOGGER, String.format(Locale.ENGLISH,"TopicRelations total is : %d", topicRelationNum));

        // Both lists are emptied after the final write.
        icsTopicMetaDoList.clear();
        icsTopicRelationDtoList.clear();
    }

    /**
     * 创建xml中topic数据对象，并将数据保存到对象中
     *
     * @param attributes
     */
    private void createTopicforMeta(Attributes attributes) {
        // Marks the topic as open before its children arrive; the XML attribute state is stored as
        // the status.
        this.isTopicChild = true;
        this.topicMetaDto = new IcsTopicMetaDo();
        this.topicMetaDto.setDocId(this.docId);
        this.topicMetaDto.setProjectId(this.projectId);
        this.topicMetaDto.setLang(this.lang);
        this.topicMetaDto.setIssuedate(this.issuedate);
        this.topicMetaDto.setName(IcsNaviUtil.getAttributeValue(attributes, "name"));
        this.topicMetaDto.setTopicId(IcsNaviUtil.getAttributeValue(attributes, "id"));
        this.topicMetaDto.setFixId(IcsNaviUtil.getAttributeValue(attributes, "fixid"));
        this.topicMetaDto.setType(IcsNaviUtil.getAttributeValue(attributes, "type"));
        this.topicMetaDto.setStatus(IcsNaviUtil.getAttributeValue(attributes, "state"));
    }

    /**
     * 添加元素数据对象到列表，达到上限时保存到数据库
     */
    private void addTopicMetaToList() {
        icsTopicMetaDoList.add(this.topicMetaDto);
        // The running total grows only when a batch is written; leftovers are counted in
        // endAddDto.
        if (icsTopicMetaDoList.size() >= TOPICDTOLIST_MAX) {
            putTopicMetaDataToDb(this.icsTopicMetaDoList);
            topicMetaNum = topicMetaNum + this.icsTopicMetaDoList.size();
            this.icsTopicMetaDoList.clear();
        }
    }

    /**
     * 检查topic中子元素信息，并支持判断各子元素标签
     *
     * @param qName
     * @param attributes
     */
    private void checkTopicChild(String qName, Attributes attributes) {
        // Each container start creates a fresh collection and sets its flag, so values from the
        // previous topic are not carried over.
        if ("propertys".equals(qName)) {
            propertysMap = new HashMap<>();
            isPropertyChild = true;
        } else if ("tags".equals(qName)) {
            tagsList = new ArrayList<>();
            queryMap = new HashMap<>();
            isTagsChild = true;
        } else if ("content".equals(qName)) {
            setTopicUrl(attributes);
        } else if ("relations".equals(qName)) {
            isRelationsChild = true;
        } else {
            // Any other name is treated as a possible item inside an open container.
            checkChild(qName, attributes);
        }
    }

    /**
     * 检查topic中propertys、tags、relations中的元素
     *
     * @param qName      集合元素
     * @param attributes 标签属性
     */
    private void checkChild(String qName, Attributes attributes) {
        // An item counts only while its container's flag is set; otherwise it is logged and
        // dropped.
        if (isPropertyChild && "property".equals(qName)) {
            addTopicProperty(attributes);
        } else if (isTagsChild && "tag".equals(qName)) {
            addTopicMetaByTag(attributes);
        } else if (isRelationsChild && "relation".equals(qName)) {
            addTopicRelations(attributes);
        } else {
            CodeCCUtils.INSTANCE.debugLog(LOGGER,String.format(Locale.ENGLISH,"topic_meta.xml checkChild unKnow qName: %s", qName));
        }
    }

    /**
     * 设置topic中url
     *
     * @param attributes
     */
    private void setTopicUrl(Attributes attributes) {
        // Reads the attribute directly from the SAX Attributes, so a missing url gives null.
        this.topicMetaDto.setTopicUrl(attributes.getValue("url"));
    }

    /**
     * 结束检查topic子元素，并重置元素对象标签，存储集合到json字符串
     *
     * @param qName
     */
    private void endCheckTopicChild(String qName) {
        if ("propertys".equals(qName)) {
            isPropertyChild = false;
            // The map is stored on the record as JSON text, e.g. {"k":"v"}.
            topicMetaDto.setPropertysJson(JSON.toJSONString(propertysMap));

        } else if ("tags".equals(qName)) {
            isTagsChild = false;
            // Only the grouped values of queryMap are serialized, replacing the list created at
            // the tags start; groups come out in HashMap order.
            this.tagsList = Optional.ofNullable(queryMap).orElse(new HashMap<>()).values().stream().collect(Collectors.toList());
            topicMetaDto.setTagsJson(JSON.toJSONString(tagsList));

        } else if ("content".equals(qName)) {
            CodeCCUtils.INSTANCE.debugLog(LOGGER,"topic_meta.xml endCheckTopicChild qName: content");
        } else if ("relations".equals(qName)) {
            isRelationsChild = false;
        } else {
            CodeCCUtils.INSTANCE.debugLog(LOGGER,String.format(Locale.ENGLISH,"topic_meta.xml endCheckTopicChild unKnow qName: %s", qName));
        }
    }

    /**
     * 获取标签信息，并将获取数据保存到标签对象
     *
     * @param attributes
     */
    private void addTopicMetaByTag(Attributes attributes) {
        String valueId = IcsNaviUtil.getAttributeValue(attributes, "valueid");
        String value = IcsNaviUtil.getAttributeValue(attributes, "value");
        String metaNameId = IcsNaviUtil.getAttributeValue(attributes, "metanameid");
        // A tag is dropped only when all three attributes are blank; one non-blank value is enough
        // to keep it.
        if (StringUtils.isAllBlank(valueId, value, metaNameId)) {
            return;
        }

        // Tags that share a metanameid are merged into one entry with parallel id and name lists.
        // Example: tags (a,1,x) and (a,2,y) give nameId a, valueIds [1,2], valueNames [x,y].
        QueryMetaAndFilterDto qmDto = Optional.ofNullable(queryMap.get(metaNameId))
                .orElse(new QueryMetaAndFilterDto());
        List<String> valueIds = Optional.ofNullable(qmDto.getValueIds()).orElse(new ArrayList<>());
        List<String> valueNames = Optional.ofNullable(qmDto.getValueNames()).orElse(new ArrayList<>());

        valueIds.add(valueId);
        valueNames.add(value);

        qmDto.setNameId(metaNameId);
        qmDto.setValueIds(valueIds);
        qmDto.setValueNames(valueNames);

        queryMap.put(metaNameId, qmDto);
    }

    /**
     * 获取默认属性信息，并将获取数据保存到topic对象
     *
     * @param attributes
     */
    private void addTopicProperty(Attributes attributes) {
        String key = IcsNaviUtil.getAttributeValue(attributes, "key");
        String value = IcsNaviUtil.getAttributeValue(attributes, "value");
        // A property is kept if either its key or its value is not blank.
        if (StringUtils.isAllBlank(key, value)) {
            return;
        }
        propertysMap.put(key, value);
    }

    /**
     * 获取relation信息，并将获取数据保存到topicRelation对象
     *
     * @param attributes
     */
    private void addTopicRelations(Attributes attributes) {
        IcsTopicRelationDo relationDto = new IcsTopicRelationDo();
        String url = IcsNaviUtil.getAttributeValue(attributes, "url");
        String name = IcsNaviUtil.getAttributeValue(attributes, "name");
        String relationProjectId = IcsNaviUtil.getAttributeValue(attributes, "projectid");
        String relationTopicId = IcsNaviUtil.getAttributeValue(attributes, "topic_id");
        String relationPidId = IcsNaviUtil.getAttributeValue(attributes, "pid_id");
        // A relation is dropped only when all five attributes are blank.
        if (StringUtils.isAllBlank(url, name, relationProjectId, relationTopicId, relationPidId)) {
            return;
        }
        relationDto.setDocId(docId);
        relationDto.setProjectId(projectId);
        relationDto.setLang(lang);
        relationDto.setIssuedate(issuedate);
        // Topic id and status come from the enclosing topic; checkChild is reached only while
        // isTopicChild is set, and createTopicforMeta sets it together with topicMetaDto.
        relationDto.setTopicId(topicMetaDto.getTopicId());
        relationDto.setUrl(url);
        relationDto.setName(name);
        relationDto.setRelationTopicId(relationTopicId);
        relationDto.setRelationPidId(relationPidId);
        relationDto.setStatus(topicMetaDto.getStatus());
        icsTopicRelationDtoList.add(relationDto);

        // Relations are written on their own 100-entry limit, independent of the metadata batch.
        if (icsTopicRelationDtoList.size() >= TOPICDTOLIST_MAX) {
            putTopicRelationDataToDb(this.icsTopicRelationDtoList);
            topicRelationNum = topicRelationNum + this.icsTopicRelationDtoList.size();
            this.icsTopicRelationDtoList.clear();
        }
    }

    /**
     * 将metaTopic数据保存到数据库中
     *
     * @param naviTopics
     */
    private void putTopicMetaDataToDb(List<IcsTopicMetaDo> naviTopics) {
        // The supplied DAO is used when present; a null DAO falls back to the static mapper
        // handler.
        if (this.icsNaviTopicMetaDao != null) {
            this.icsNaviTopicMetaDao.addNaviTopicMetas(naviTopics);
        } else {
            IcsNaviTopicMetaDaoHandler.addNaviTopicMetas(ICS_TOPICMETA_MAPPER, naviTopics);
        }
    }

    /**
     * 将topicRelation保存到数据库
     *
     * @param relations
     */
    private void putTopicRelationDataToDb(List<IcsTopicRelationDo> relations) {
        // Same DAO-or-mapper choice as for metadata, using the relation DAO.
        if (icsNaviTopicRelationDao != null) {
            this.icsNaviTopicRelationDao.addNaviTopicRelations(relations);
        } else {
            IcsNaviTopicRelationDaoHandler.addNaviTopicRelations(ICS_TOPICRELATION_MAPPER, relations);
        }
    }

    /**
     * 获取需要的topic数据对象
     *
     * @return topic
     */
    public IcsTopicMetaDo getTopic() {
        // Set only in lookup mode, when the target topic closes; otherwise null.
        return this.targetTopicDo;
    }


}
