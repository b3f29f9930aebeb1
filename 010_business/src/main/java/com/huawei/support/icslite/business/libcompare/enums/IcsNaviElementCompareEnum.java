/*
 * Prepares navigation nodes for comparison: each constant ties a node type ("docnav", "catalog" or
 * "pid") to a function that finds the matching "topic" node in a target document tree. The lookup
 * reads the source element's first chosen attribute and searches for a topic with that attribute
 * value and the same type. If that gives nothing, it retries with a second attribute. Callers
 * resolve a constant through findByElementType and then call getCompareTargetElement with the
 * target root and the source element.
 */
package com.huawei.support.icslite.business.libcompare.enums;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libcompare.util.LibCompareUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import lombok.Getter;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * ICS导航节点比较时查找目标节点的枚举
 */
@Getter
public enum IcsNaviElementCompareEnum {
    /**
     * docnav目录
     */
    DOC_NAVI_COMPARE("docnav",
        (targetRootElement, element) -> findElement(targetRootElement, element, "docnav", "txt", "docNaviId")),
    /**
     * Catalog目录
     */
    CATALOG_COMPARE("catalog",
        (targetRootElement, element) -> findElement(targetRootElement, element, "catalog", "txt", "topicNum")),
    /**
     * 章节或者段落ID
     */
    PID_COMPARE("pid", (targetRootElement, element) -> findElement(targetRootElement, element, "pid", "id", "txt"));

    /**
     * Serves as the key in ELEMENT_TYPE_MAP, and for every constant it is also the "type" value
     * the lookup matches against.
     */
    private final String elementType;
    /**
     * Receives (target root, source element) and returns the matched topic node or null.
     */
    private final BiFunction<Element, Element, Element> targetElementFunction;
    /**
     * Filled once in the static block below. Enum static fields are initialised after the
     * constants, so values() is already complete there.
     */
    private static final Map<String, IcsNaviElementCompareEnum> ELEMENT_TYPE_MAP = new HashMap<>();

    static {
        for (IcsNaviElementCompareEnum value : values()) {
            ELEMENT_TYPE_MAP.put(value.getElementType(), value);
        }
    }

    IcsNaviElementCompareEnum(String elementType, BiFunction<Element, Element, Element> targetElementFunction) {
        this.elementType = elementType;
        this.targetElementFunction = targetElementFunction;
    }

    /**
     * 获取要改变的节点
     * @param targetRootElement element文档
     * @param element 获取的节点
     * @return 新的节点
     */
    public Element getCompareTargetElement(Element targetRootElement, Element element) {
        // Returns null when both lookup attributes are blank on the source element. Otherwise the
        // result is whatever the topic search yields.
        return this.targetElementFunction.apply(targetRootElement, element);
    }

    /**
     * 根据类型标识来查询枚举
     * @param elementType 类型标识
     * @return 枚举值
     */
    @Nullable
    public static IcsNaviElementCompareEnum findByElementType(String elementType) {
        // Returns null for an unknown type or for null, because the map holds no null key.
        return ELEMENT_TYPE_MAP.get(elementType);
    }

    /**
     * 获取要修改的element节点
     * @param targetRootElement element文档
     * @param element 获取的节点
     * @param type 节点类型
     * @param firstAttrName 首先用于查找的属性名
     * @param secondAttrName 其次用于查找的属性名
     * @return 获取到的节点
     */
    private static Element findElement(Element targetRootElement, Element element, String type, String firstAttrName,
        String secondAttrName) {
        // For PID_COMPARE this searches by "id" first. If "id" is blank or matches nothing, it
        // searches by "txt".
        Element targetElement = getElement(targetRootElement, element, type, firstAttrName);
        if (!Objects.isNull(targetElement)) {
            return targetElement;
        }

        // 如果查找不到，则根据第二个属性来查找
        return getElement(targetRootElement, element, type, secondAttrName);
    }

    @Nullable
    private static Element getElement(Element targetRootElement, Element element, String type, String attrName) {
        // A missing or blank attribute skips the search entirely, so the fallback attribute gets a
        // chance.
        String attrValue = element.attributeValue(attrName);
        if (StringUtils.isNotBlank(attrValue)) {
            Map<String, String> conditions = new HashMap<>();
            conditions.put(attrName, attrValue);
            conditions.put("type", type);
            // Both conditions must hold, and only elements named "topic" under the target root are
            // considered.
            return LibCompareUtils.selectSingleNodeFromDom(targetRootElement, "topic", conditions);
        }

        return null;
    }
}
