/*
 * Maps each navigation topic property to three things: the attribute name written when the
 * navigation XML is created, the field name used when querying, and a NaviAttributeDo getter that
 * supplies the written value. Adding a property means one constant with all three parts.
 */
package com.huawei.support.icscbb.hdx.common.navi.dto;

import java.util.function.Function;

import lombok.Getter;

/**
 * 导航topic属性映射：生成newnavi.xml时写入的属性名、查询时返回的字段名、生成时的取值
 */
@Getter
public enum XmlPropertyMappingEnum {
    XML_ATTRIBUTE_DOC_ID("docId", "docId", NaviAttributeDo::getDocId),
    XML_ATTRIBUTE_TOPIC_DOC_ID("topicDocId", "topicDocId", NaviAttributeDo::getTopicDocId),
    /**
     * Names differ between the two sides here: the XML attribute id becomes topicId, and likewise
     * txt becomes name, url becomes topicUrl, and libVersion and baseLibVersion become libv and
     * baseLibv.
     */
    XML_ATTRIBUTE_ID("id", "topicId", NaviAttributeDo::getTopicId),
    XML_ATTRIBUTE_TXT("txt", "name", NaviAttributeDo::getName),
    XML_ATTRIBUTE_URL("url", "topicUrl", NaviAttributeDo::getTopicUrl),
    XML_ATTRIBUTE_POSITION("position", "position", NaviAttributeDo::getPosition),
    XML_ATTRIBUTE_LIB_ID("libId", "libId", NaviAttributeDo::getLibId),
    XML_ATTRIBUTE_LIB_VERSION("libVersion", "libv", NaviAttributeDo::getLibv),
    XML_ATTRIBUTE_BASE_LIB_ID("baseLibId", "baseLibId", NaviAttributeDo::getBaseLibId),
    XML_ATTRIBUTE_BASE_LIB_VERSION("baseLibVersion", "baseLibv", NaviAttributeDo::getBaseLibv),
    XML_ATTRIBUTE_TARGET("target", "target", NaviAttributeDo::getTarget),
    XML_ATTRIBUTE_PAGE_NUM("pageNum", "pageNum", NaviAttributeDo::getPageNum),
    XML_ATTRIBUTE_IS_LARGE_PAGE("isLargePage", "isLargePage", NaviAttributeDo::getIsLargePage),
    XML_ATTRIBUTE_PRE_NAME("preName", "preName", NaviAttributeDo::getPreName);

    private final String attrKeyWhenCreate;

    private final String attrKeyWhenQuery;

    private final Function<NaviAttributeDo, String> attrValueWhenCreate;

    XmlPropertyMappingEnum(String attrKeyWhenCreate, String attrKeyWhenQuery,
            Function<NaviAttributeDo, String> attrValueWhenCreate) {
        this.attrKeyWhenCreate = attrKeyWhenCreate;
        this.attrKeyWhenQuery = attrKeyWhenQuery;
        this.attrValueWhenCreate = attrValueWhenCreate;
    }

    /**
     * Applies the getter to the given object; a null object makes the method reference throw
     * NullPointerException.
     */
    public String getAttributeValue(NaviAttributeDo naviAttributeDo) {
        return attrValueWhenCreate.apply(naviAttributeDo);
    }
}
