/*
 * Defines the attributes of a comparison result node. Each constant gives the attribute name used
 * when the node is created, the name used when it is queried, and a LibCompareDto getter that
 * supplies the value. Most constants use the same name for both. Only "txt" (queried as "name")
 * and "url" (queried as "topicUrl") differ. getAttributeValue applies the getter, so a creator can
 * loop over values() and write every attribute from one DTO.
 */
package com.huawei.support.icslite.business.libcompare.enums;

import com.huawei.support.icslite.business.libcompare.dto.LibCompareDto;

import java.util.function.Function;

import lombok.Getter;

/**
 * XML文档映射枚举
 */
@Getter
public enum XmlPropertyMappingEnum {
    /**
     * 文档编号
     */
    XML_ATTRIBUTE_DOC_ID("topicDocId", "topicDocId", LibCompareDto::getTopicDocId),
    /**
     * 节点显示名称
     */
    XML_ATTRIBUTE_TXT("txt", "name", LibCompareDto::getTxt),
    /**
     * 节点或文档的url地址
     */
    XML_ATTRIBUTE_URL("url", "topicUrl", LibCompareDto::getUrl),
    /**
     * 节点或文档的位置标识
     */
    XML_ATTRIBUTE_POSITION("position", "position", LibCompareDto::getPosition),
    /**
     * 比较目标文档的url地址
     */
    XML_ATTRIBUTE_TARGET_URL("targetUrl", "targetUrl", LibCompareDto::getTargetUrl),
    /**
     * 比较目标文档的关联ID或者节点的关联ID
     */
    XML_ATTRIBUTE_TARGET_DOC_ID("targetTopicDocId", "targetTopicDocId", LibCompareDto::getTargetTopicDocId),
    /**
     * 节点在目标文档中的位置
     */
    XML_ATTRIBUTE_TARGET_POSITION("targetPosition", "targetPosition", LibCompareDto::getTargetPosition),
    /**
     * 节点在目标文档中的显示名字
     */
    XML_ATTRIBUTE_TARGET_TXT("targetTxt", "targetTxt", LibCompareDto::getTargetTxt),
    /**
     * 差异数量
     */
    XML_ATTRIBUTE_DIFF_NUMS("diffNums", "diffNums", LibCompareDto::getDiffNums),
    /**
     * 差异标识
     */
    XML_ATTRIBUTE_DIFF_SURFACE("diffSurface", "diffSurface", LibCompareDto::getDiffSurface),
    /**
     * 节点或文档的类型
     */
    XML_ATTRIBUTE_TYPE("type", "type", LibCompareDto::getType),
    /**
     * pid标识
     */
    XML_ATTRIBUTE_PID("pId", "pId", LibCompareDto::getPid),
    /**
     * pid或者其他元素的标识
     */
    XML_ATTRIBUTE_ID("id", "id", LibCompareDto::getId),
    /**
     * 比较状态
     */
    XML_ATTRIBUTE_STATUS("status", "status", LibCompareDto::getStatus),

    /**
     * 父级目标位置
     */
    XML_ATTRIBUTE_PARENT_TARGET_POSITION("pTargetPosition", "pTargetPosition", LibCompareDto::getPTargetPosition),

    /**
     * 父级位置
     */
    XML_ATTRIBUTE_PPOSITION("pPosition", "pPosition", LibCompareDto::getPPosition);

    /**
     * Attribute name written onto the XML node built from a LibCompareDto.
     */
    private final String attrKeyWhenCreate;

    /**
     * Name used when reading the value back. It is the same as attrKeyWhenCreate except for the
     * txt and url constants.
     */
    private final String attrKeyWhenQuery;

    /**
     * Getter on LibCompareDto whose result becomes the attribute value on creation.
     */
    private final Function<LibCompareDto, String> attrValueWhenCreate;

    XmlPropertyMappingEnum(String attrKeyWhenCreate, String attrKeyWhenQuery,
            Function<LibCompareDto, String> attrValueWhenCreate) {
        this.attrKeyWhenCreate = attrKeyWhenCreate;
        this.attrKeyWhenQuery = attrKeyWhenQuery;
        this.attrValueWhenCreate = attrValueWhenCreate;
    }

    /**
     * 获取对应比较对象的属性值
     * @param libCompareDto 比较对象
     * @return 对应比较对象的属性值
     */
    public String getAttributeValue(LibCompareDto libCompareDto) {
        // Returns whatever the getter returns, including null when the DTO field is unset.
        return attrValueWhenCreate.apply(libCompareDto);
    }
}
