/*
 * Turns a navigation XML of nested topic elements into flat topic records and writes them to the
 * database in batches of up to 100. At each topic start a record is built with its id, its parent
 * id (taken from a stack of open topic ids) and a dotted position path. The record stays pending
 * until the next topic start or the end of the document shows whether it had children. Pending
 * records then go into a shared list, which is written through the supplied DAO (or the static
 * mapper when the DAO is null) and cleared.
 */
package com.huawei.support.icscbb.hwics.common.navi.parse;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicDao;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMapper;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SAXParserNavi extends DefaultHandler {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SAXParserNavi.class);

    private static final IcsNaviTopicMapper ICS_TOPIC_MAPPER = DbMapperUtils.getMapper(IcsNaviTopicMapper.class);

    /**
     * Batch size: once the list holds this many records, they are written and the list is cleared.
     */
    private static final int TOPICDTOLIST_MAX = 100;

    private IcsNaviTopicDao icsNaviTopicDao;

    /**
     * Ids of the open topic elements; the bottom entry "" is the parent id given to top-level
     * topics.
     */
    private Stack<String> topicIdStack = new Stack<>();

    /**
     * Records waiting to be written; it is set to null after endDocument, so one instance parses
     * one document.
     */
    private List<IcsTopicDo> topicDtoList = new ArrayList<>(TOPICDTOLIST_MAX);

    /**
     * Record built at the last topic start; it is not yet in the list because its isParent value
     * is still unknown.
     */
    private IcsTopicDo topicDto = null;

    /**
     * Holds "true" right after a topic start and "false" right after a topic end, so at the next
     * topic start it tells whether the pending record had a child.
     */
    private String isParent;

    /**
     * Dotted path with a leading dot, where each segment counts the topics already seen at that
     * depth; ".2.1" means inside the second top-level topic, after its first child.
     */
    private String nowPosition;

    private String pidId;

    private String hdxFileId;

    private String projectId;

    private String lang;

    private String issuedate;

    /**
     * A null pidId or null base field becomes an empty string; topicBaseDto itself must not be
     * null.
     */
    public SAXParserNavi(IcsTopicBaseDo topicBaseDto, String pidId, IcsNaviTopicDao icsNaviTopicDao) {
        this.icsNaviTopicDao = icsNaviTopicDao;
        this.pidId = Optional.ofNullable(pidId).orElse("");
        this.hdxFileId = Optional.ofNullable(topicBaseDto.getDocId()).orElse("");
        this.projectId = Optional.ofNullable(topicBaseDto.getProjectId()).orElse("");
        this.lang = Optional.ofNullable(topicBaseDto.getLang()).orElse("");
        this.issuedate = Optional.ofNullable(topicBaseDto.getIssuedate()).orElse("");
        this.topicIdStack.push("");
        // Starting at ".0" gives the first top-level topic position "1" and parent position "".
        this.nowPosition = ".0";
        this.isParent = "false";
    }

    /**
     * 元素开始 增加当前元素的Topic数据对象，并将xml文件中属性保存到Topic对象
     *
     * @param uri
     * @param localName
     * @param qName
     * @param attributes
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("topic".equals(qName)) {
            // The previous topic is stored now: if it is still open (isParent "true"), this topic
            // is its child.
            addTopicDto(isParent);
            // getPosition must run before positionPush so the new topic is numbered at its
            // parent's depth; it only changes the last segment, so getParentPosition still finds
            // the same parent. Example: ".1.0" becomes ".1.1", giving position "1.1" and parent
            // "1".
            String newPosition = this.getPosition();
            String parentPosition = this.getParentPosition();
            String parentTopicId = topicIdStack.peek();
            String topicId = createTopicDto(attributes, parentTopicId, newPosition, parentPosition);
            // Pushing this topic's id and opening a new depth makes it the parent of any topic
            // that starts before it ends.
            topicIdStack.push(topicId);
            positionPush();
            isParent = "true";
        } else {
            CodeCCUtils.INSTANCE.debugLog(LOGGER,String.format(Locale.ENGLISH,"%s.xml startElement unKnow qName:%s ", pidId, qName));
        }
    }

    /**
     * 元素结束 移出当前topic，并恢复上级位置
     *
     * @param uri
     * @param localName
     * @param qName
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("topic".equals(qName)) {
            // Closing a topic drops its id and its depth segment, e.g. ".1.1.0" back to ".1.1";
            // other element names leave the stack and the path alone.
            topicIdStack.pop();
            positionPop();
            isParent = "false";
        } else {
            CodeCCUtils.INSTANCE.debugLog(LOGGER,String.format(Locale.ENGLISH,"%s.xml endElement unKnow qName:%s ", pidId, qName));
        }
    }

    @Override
    public void endDocument() {
        // The last record is still pending when the document ends, so it is stored with the
        // current isParent value before the remainder is written.
        addTopicDto(isParent);
        endAddTopicDto();
    }

    /**
     * 创建xml中Topic数据对象，并将数据保存到对象中
     *
     * @param attributes
     * @param parentTopicId
     * @param position
     * @param parentPosition
     * @return topicId
     */
    private String createTopicDto(Attributes attributes, String parentTopicId, String position, String parentPosition) {
        this.topicDto = new IcsTopicDo();
        this.topicDto.setDocId(hdxFileId);
        this.topicDto.setProjectId(this.projectId);
        this.topicDto.setLang(this.lang);
        this.topicDto.setIssuedate(this.issuedate);
        this.topicDto.setPidId(this.pidId);
        String topicId = IcsNaviUtil.getAttributeValue(attributes, "id");
        this.topicDto.setTopicId(topicId);
        this.topicDto.setName(IcsNaviUtil.getAttributeValue(attributes, "name"));
        this.topicDto.setTopicPidId(IcsNaviUtil.getAttributeValue(attributes, "pid_id"));
        this.topicDto.setParentTopicId(parentTopicId);
        this.topicDto.setParentPosition(parentPosition);
        this.topicDto.setPosition(position);
        this.topicDto.setCtime(new Date());
        this.topicDto.setPidRelationJson(getPidRelationJson(attributes));
        return topicId;
    }

    /**
     * 添加元素数据对象，并重置元素对象标签
     *
     * @param isParent
     */
    private void addTopicDto(String isParent) {
        if (this.topicDto != null) {
            this.topicDto.setIsParent(isParent);
            topicDtoList.add(this.topicDto);
        }
        // Checked even when nothing was added, so the batch is written as soon as it reaches the
        // limit.
        if (topicDtoList.size() >= TOPICDTOLIST_MAX) {
            putTopicDataToDb();
        }
        this.topicDto = null;
    }

    /**
     * xml文件解析结束，保存剩余的元素数据到数据库
     */
    private void endAddTopicDto() {
        if (topicDtoList.size() > 0) {
            putTopicDataToDb();
        }
        // Only a non-empty list is written.
        this.topicDtoList = null;
    }

    /**
     * 将数据保存到数据库
     */
    private void putTopicDataToDb() {
        if (this.icsNaviTopicDao != null) {
            this.icsNaviTopicDao.addNaviTopics(topicDtoList);
        } else {
            IcsNaviTopicDaoHandler.addNaviTopics(ICS_TOPIC_MAPPER, topicDtoList);
        }
        // The same list object is reused for the next batch.
        topicDtoList.clear();
    }

    /**
     * 获取当前元素上级位置
     *
     * @return position
     */
    private String getParentPosition() {
        int index = nowPosition.lastIndexOf(".");
        // At the top level ".0" has its only dot at index 0, so the parent position is empty.
        if (index <= 0) {
            return "";
        }
        // Drops the leading dot and the last segment: ".1.3.0" gives "1.3".
        return nowPosition.substring(1, index);
    }

    /**
     * 获取当前元素位置，并在`nowPosition`中最后排序号加一
     *
     * @return position
     */
    private String getPosition() {
        int index = nowPosition.lastIndexOf(".");
        // Increments the last segment: ".1.0" becomes ".1.1", which is returned without the
        // leading dot as "1.1".
        int position = Integer.parseInt(nowPosition.substring(index + 1)) + 1;
        nowPosition = nowPosition.substring(0, index) + "." + position;
        return nowPosition.substring(1);
    }

    private void positionPush() {
        nowPosition = nowPosition + ".0";
    }

    private void positionPop() {
        int index = nowPosition.lastIndexOf(".");
        // Removes the last segment, undoing one positionPush.
        nowPosition = nowPosition.substring(0, index);
    }

    /**
     * 从xml属性中获取pid关联关系json字符串
     *
     * @param attributes
     * @return pid关联关系json字符串
     */
    private String getPidRelationJson(Attributes attributes) {
        Map<String, String> topicPidMap = new LinkedHashMap<>();
        topicPidMap.put("pid_id", IcsNaviUtil.getAttributeValue(attributes, "pid_id"));
        topicPidMap.put("intergrationid", IcsNaviUtil.getAttributeValue(attributes, "intergrationid"));
        topicPidMap.put("projectid", IcsNaviUtil.getAttributeValue(attributes, "projectid"));
        // Insertion order of the LinkedHashMap fixes the key order in the JSON: pid_id,
        // intergrationid, projectid, then the constant intergrationmode "1".
        topicPidMap.put("intergrationmode", "1");
        return JSON.toJSONString(topicPidMap);
    }
}
