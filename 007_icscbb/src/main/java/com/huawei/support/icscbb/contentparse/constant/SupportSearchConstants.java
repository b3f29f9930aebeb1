package com.huawei.support.icscbb.contentparse.constant;

/**
 * 支持搜索索引相关常量类
 */
public interface SupportSearchConstants {

    /**
     * 一级标签 searchinfo
     */
    String XML_TAG_SEARCHINFO = "searchinfo";
    /**
     * 二级标签 documentInfo
     */
    String XML_TAG_DOCUMENTINFO = "documentInfo";
    /**
     * 三级标签 projectid
     */
    String XML_TAG_PROJECTID = "projectid";
    /**
     * 三级标签 documentLibName
     */
    String XML_TAG_DOCUMENTLIBNAME = "documentLibName";
    /**
     * 三级标签 issuedate
     */
    String XML_TAG_ISSUEDATE = "issuedate";
    /**
     * 三级标签 lang
     */
    String XML_TAG_LANG = "lang";
    /**
     * 二级标签 pidsInfo
     */
    String XML_TAG_PIDSINFO = "pidsInfo";
    /**
     * 三级标签 pidInfo
     */
    String XML_TAG_PIDINFO = "pidInfo";
    /**
     * 四级标签 pidId
     */
    String XML_TAG_PIDID = "pidId";
    /**
     * 四级标签 pidName
     */
    String XML_TAG_PIDNAME = "pidName";
    /**
     * 二级标签 topicsInfo
     */
    String XML_TAG_TOPICSINFO = "topicsInfo";
    /**
     * 三级标签 topicInfo
     */
    String XML_TAG_TOPICINFO = "topicInfo";
    /**
     * 四级标签 topicId
     */
    String XML_TAG_TOPICID = "topicId";
    /**
     * 四级标签 topicName
     */
    String XML_TAG_TOPICNAME = "topicName";
    /**
     * 四级标签 content
     */
    String XML_TAG_CONTENT = "content";
    /**
     * 四级标签 URLLink
     */
    String XML_TAG_URLLINK = "URLLink";
    /**
     * URLLink 拼接内容
     */
    String URLLINK = "/carrierics/hwics.do?from=prettysearch&nid={docid}&lang=";
}
