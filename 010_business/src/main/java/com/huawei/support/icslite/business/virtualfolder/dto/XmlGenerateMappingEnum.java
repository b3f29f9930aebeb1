/*
 * Maps each navigation XML attribute name to the NaviBaseContentDo getter that supplies its value.
 * values() returns the constants in declaration order, with docId first and position last, so a
 * writer looping over them emits attributes in that order.
 */
package com.huawei.support.icslite.business.virtualfolder.dto;

import java.util.function.Function;

import lombok.Getter;

@Getter
public enum XmlGenerateMappingEnum {
    /** 文档ID */
    XML_ATTRIBUTE_DOC_ID("docId", NaviBaseContentDo::getDocId),

    /** 主题文档ID */
    XML_ATTRIBUTE_TOPIC_DOC_ID("topicDocId", NaviBaseContentDo::getTopicDocId),

    /** ID */
    XML_ATTRIBUTE_ID("id", NaviBaseContentDo::getTopicId),

    /** 文本信息 */
    XML_ATTRIBUTE_TXT("txt", NaviBaseContentDo::getName),

    /** 统一资源定位器 */
    XML_ATTRIBUTE_URL("url", NaviBaseContentDo::getTopicUrl),

    /** 父节点名称 */
    PRE_NODE_NAME("preName", NaviBaseContentDo::getPreName),

    /** 主题页数 */
    TOPIC_PAGE_NUM("pageNum", NaviBaseContentDo::getPageNum),

    /** 主题是否文件夹 */
    TOPIC_IS_FOLDER("isFolder", NaviBaseContentDo::getIsFolder),

    /** 位置 */
    XML_ATTRIBUTE_POSITION("position", NaviBaseContentDo::getPosition);

    /**
     * Attribute name written to the XML, which can differ from the field name. XML_ATTRIBUTE_ID
     * writes id from topicId, and XML_ATTRIBUTE_TXT writes txt from name.
     */
    private final String attrKeyWhenCreate;

    /**
     * Unbound getter reference, applied to whichever object getAttributeValue receives.
     */
    private final Function<NaviBaseContentDo, String> attrValueWhenCreate;

    XmlGenerateMappingEnum(String attrKeyWhenCreate, Function<NaviBaseContentDo, String> attrValueWhenCreate) {
        this.attrKeyWhenCreate = attrKeyWhenCreate;
        this.attrValueWhenCreate = attrValueWhenCreate;
    }

    /**
     * 根据枚举类中标注的属性名，从传入的NaviBaseContentDo object中获取对应枚举的属性值
     *
     * @param naviBaseContentDo 存储内容信息的对象
     * @return 属性值
     */
    public String getAttributeValue(NaviBaseContentDo naviBaseContentDo) {
        // A null field comes back as null, not as an empty string. A null argument throws
        // NullPointerException when the getter reference runs.
        return this.attrValueWhenCreate.apply(naviBaseContentDo);
    }
}
