/*
 * Lombok @Data generates the getters, setters, equals, hashCode and toString for this mutable
 * record of one identification; TextDataMask.identifyText fills only valueInfo.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Data;

@Data
public class DataIdentifyEntity {
    /**
     * 规则名称
     */
    private String ruleName;
    /**
     * 键位置信息
     */
    private PositionEntity keyInfo;
    /**
     * 值位置信息
     */
    private ValuePositionEntity valueInfo;
    /**
     * 键值对字符相对结构的位置
     */
    private String clausePosition;
    /**
     * 行索引
     */
    private Integer sentenceIndex;
    /**
     * 句子开始索引
     */
    private Integer startIndex;
    /**
     * 句子开始位置
     */
    private Integer startPosition;
    /**
     * 句子结束位置
     */
    private Integer endPosition;
    /**
     * 原始文本
     */
    private String text;
}
