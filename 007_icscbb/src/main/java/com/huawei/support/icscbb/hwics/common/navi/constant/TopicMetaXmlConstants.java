package com.huawei.support.icscbb.hwics.common.navi.constant;

/**
 * Every value is an element or attribute name in topic_meta.xml and must match the packaged file
 * exactly, including "propertys".
 */
public interface TopicMetaXmlConstants {
    /**
     * topics标签
     */
    String TOPICS = "topics";

    /**
     * topic标签
     */
    String TOPIC = "topic";

    /**
     * propertys标签
     */
    String PROPERTYS = "propertys";

    /**
     * property标签
     */
    String PROPERTY = "property";

    /**
     * tags标签
     */
    String TAGS = "tags";

    /**
     * tag标签
     */
    String TAG = "tag";

    /**
     * content标签
     */
    String CONTENT = "content";

    /**
     * relations标签
     */
    String RELATIONS = "relations";

    /**
     * relation标签
     */
    String RELATION = "relation";

    // topics -> topic 的属性

    /**
     * 压缩包topic_meta.xml的topics -> topic中topic的id标签
     * topic的属性，id
     */
    String TOPIC_ID = "id";

    /**
     * 压缩包topic_meta.xml的topics -> topic中topic的name标签
     * topic的属性，专题名
     */
    String TOPIC_NAME = "name";

    /**
     * 压缩包topic_meta.xml的topics -> topic中topic的fixid标签
     * topic的属性，开发者id
     */
    String TOPIC_FIXID = "fixid";

    /**
     * 压缩包topic_meta.xml的topics -> topic中topic的type标签
     * topic的属性，IC(信息中心)
     */
    String TOPIC_TYPE = "type";

    /**
     * 压缩包topic_meta.xml的topics -> topic中topic的state标签
     * topic的属性，状态
     */
    String TOPIC_STATE = "state";

    // content
    /**
     * 压缩包topic_meta.xml的topics -> topic -> content中content的url标签
     * content的属性，信息中心访问地址
     */
    String CONTENT_URL = "url";

    // tags
    /**
     * 压缩包topic_meta.xml的topics -> topic ->tag中tags的valueid标签
     * tag的属性，metavalueid
     */
    String TAG_VALUEID = "valueid";

    /**
     * 压缩包topic_meta.xml的topics -> topic ->tag中tags的value标签
     * tag的属性，value
     */
    String TAG_VALUE = "value";

    /**
     * 压缩包topic_meta.xml的topics -> topic ->tag中tags的metanameid标签
     * tag的属性，metanameid
     */
    String TAG_METANAMEID = "metanameid";

    // property
    /**
     * 压缩包topic_meta.xml的topics -> topic ->property属性标签
     * property的属性，key
     */
    String PROPERTY_KEY = "key";

    /**
     * 压缩包topic_meta.xml的topics -> topic ->property属性标签
     * property的属性，value
     */
    String PROPERTY_VALUE = "value";

    // relations
    /**
     * 压缩包topic_meta.xml的topics -> topic -> relations -> relation的projectid属性标签
     */
    String RELATION_PROJECT_ID = "projectid";

    /**
     * 压缩包topic_meta.xml的topics -> topic -> relations -> relation的topic_id属性标签
     */
    String RELATION_TOPIC_ID = "topic_id";

    /**
     * 压缩包topic_meta.xml的topics -> topic -> relations -> relation的pid_id属性标签
     */
    String RELATION_PID_ID = "pid_id";

    /**
     * 压缩包topic_meta.xml的topics -> topic -> relations -> relation的name属性标签
     */
    String RELATION_NAME = "name";

    /**
     * 压缩包topic_meta.xml的topics -> topic -> relations -> relation的url属性标签
     */
    String RELATION_URL = "url";
}
