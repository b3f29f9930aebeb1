/*
 * Carrier for the values used while building navigation XML: document, pid and topic ids, url,
 * position, parent data, a list of query filters, and two StringBuilder buffers. Every setter
 * returns this, so calls can chain, for example new NaviXmlQueryDo().setDocId(d).setPidId(p).
 * Every field starts as null. Buffers and lists are stored and returned by reference, so text
 * appended through a getter changes the content this object holds.
 */
package com.huawei.support.icscbb.hwics.common.navi.dto;

import java.util.List;

public class NaviXmlQueryDo {
    private String docId;
    private String pidId;
    private String topicId;
    private String topicUrl;
    private String position;
    private String preName;
    private String isParent;
    private String lastTopicId;
    private String parentTopicId;
    /**
     * Stored by reference. An append made through getTempEnd is seen by every holder of the same
     * builder.
     */
    private StringBuilder tempEnd;

    /**
     * Shared the same way as tempEnd. Appending through getXmlContent changes this object's
     * content, and a null builder must be set before anything is appended.
     */
    private StringBuilder xmlContent;
    private List<QueryMetaAndFilterDto> queryMetaAndFilterDtos;

    public String getDocId() {
        return docId;
    }

    /**
     * Returns this for chaining; the same pattern holds for every setter in this class.
     */
    public NaviXmlQueryDo setDocId(String newdocId) {
        this.docId = newdocId;
        return this;
    }

    public String getPidId() {
        return pidId;
    }

    public NaviXmlQueryDo setPidId(String newpidId) {
        this.pidId = newpidId;
        return this;
    }

    public String getTopicId() {
        return topicId;
    }

    public NaviXmlQueryDo setTopicId(String newtopicId) {
        this.topicId = newtopicId;
        return this;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public NaviXmlQueryDo setTopicUrl(String newtopicUrl) {
        this.topicUrl = newtopicUrl;
        return this;
    }

    public String getPosition() {
        return position;
    }

    public NaviXmlQueryDo setPosition(String newposition) {
        this.position = newposition;
        return this;
    }

    public String getPreName() {
        return preName;
    }

    public NaviXmlQueryDo setPreName(String newpreName) {
        this.preName = newpreName;
        return this;
    }

    public String getLastTopicId() {
        return lastTopicId;
    }

    public NaviXmlQueryDo setLastTopicId(String newlastTopicId) {
        this.lastTopicId = newlastTopicId;
        return this;
    }

    public String getParentTopicId() {
        return parentTopicId;
    }

    public NaviXmlQueryDo setParentTopicId(String newparentTopicId) {
        this.parentTopicId = newparentTopicId;
        return this;
    }

    public StringBuilder getXmlContent() {
        return xmlContent;
    }

    public NaviXmlQueryDo setXmlContent(StringBuilder newxmlContent) {
        this.xmlContent = newxmlContent;
        return this;
    }

    public List<QueryMetaAndFilterDto> getQueryMetaAndFilterDtos() {
        return queryMetaAndFilterDtos;
    }

    public NaviXmlQueryDo setQueryMetaAndFilterDtos(List<QueryMetaAndFilterDto> newqueryMetaAndFilterDtos) {
        // The given list is stored as is; later changes to it by the caller are seen here.
        this.queryMetaAndFilterDtos = newqueryMetaAndFilterDtos;
        return this;
    }

    public String getIsParent() {
        return isParent;
    }

    public NaviXmlQueryDo setIsParent(String newisParent) {
        this.isParent = newisParent;
        return this;
    }

    public StringBuilder getTempEnd() {
        return tempEnd;
    }

    public NaviXmlQueryDo setTempEnd(StringBuilder newtempEnd) {
        this.tempEnd = newtempEnd;
        return this;
    }
}
