/*
 * String keys and XML names used when building and reading navigation nodes and their topic
 * attributes, plus markers for node positions.
 */
package com.huawei.support.icscbb.hwics.common.navi.constant;

/**
 * POSITION_0 is POSITION_SEPARATOR followed by 0, so the two must change together. TOPIC_ISPARENT
 * and TOPIC_ISCHILD are the strings true and false, not booleans, and must be compared as text.
 * Several keys share values with TopicMetaXmlConstants, such as TOPIC_ID (id) and TOPIC_PID
 * (pid_id). A rename in one interface does not carry over to the other.
 */
public interface NaviXmlConstants {

    /**
     * 根下节点的位置后缀.0
     */
    String POSITION_0 = ".0";

    /**
     * 层级分隔符
     */
    String POSITION_SEPARATOR = ".";

    /**
     * 根的navi，并且是虚拟节点
     */
    String NAVI_ROOT = "";

    /**
     * 根据docId获取绑定的元数据
     */
    String DOCID = "docId";

    /**
     * 根据docId获取绑定的专题
     */
    String TOPIC_DOCID = "topicDocId";

    /**
     * 生成的节点名称
     */
    String NAME = "txt";

    /**
     * 生成的节点url
     */
    String URL = "url";

    /**
     * 生成的节点pidID
     */
    String PIDID = "pidId";

    /**
     * 生成的节点排序位置
     */
    String POSITION = "position";

    /**
     * 生成的节点父排序位置
     */
    String PARENTPOSITION = "parentPosition";

    /**
     * 节点是否为父节点
     */
    String ISPARENT = "isParent";

    /**
     * 上一个节点
     */
    String PRENAME = "preName";

    /**
     * 下一个节点
     */
    String NEXTNAME = "nextName";

    /**
     * 解析的标签名
     */
    String TAGS = "tags";

    /**
     * 单个topic标签
     */
    String TOPIC = "topic";

    /**
     * 多个topic标签
     */
    String TOPICS = "topics";

    /**
     * PIDID
     */
    String TOPIC_PID = "pid_id";

    /**
     * 生成的节点id
     */
    String TOPIC_ID = "id";

    /**
     * 生成的节点父id
     */
    String PARENTTOPICID = "parentTopicId";

    /**
     * 生成的节点名称
     */
    String TOPIC_NAME = "name";

    /**
     * 生成的节点版本
     */
    String TOPIC_VERSION = "version";

    /**
     * 生成的节点项目id
     */
    String TOPIC_PROJECT = "projectid";

    /**
     * 生成的节点整合id
     */
    String TOPIC_INTERGRATIONID = "intergrationid";

    /**
     * 生成的节点整合模式
     */
    String TOPIC_INTERGRATIONMODE = "intergrationmode";

    /**
     * topic的ISPARENT字符串
     */
    String TOPIC_ISPARENT = "true";

    /**
     * topic的ISPARENT字符串
     */
    String TOPIC_ISCHILD = "false";

    /**
     * 所有标签的资源
     */
    String RESOURCES = "resources/";

    /**
     * 内容md5
     */
    String CONTENT_MD5 = "contentMd5";

    /**
     * 链接md5
     */
    String HREF_MD5 = "hrefMd5";

    /**
     * 组合排序去重md5字符串
     */
    String SORT_MD5_STRING = "sortMd5String";

}
