/*
 * Matching rule as read from JSON. The compiled pattern is kept out of Java serialisation by
 * transient, and out of Jackson and fastjson2 by their ignore annotations, so after loading it
 * stays null until it is set from expression.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.regex.Pattern;

import lombok.Data;

/**
 * 匹配规则：matchType "0" 按字段名（expression 为 key1|key2），"1" 按正则匹配值
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MatchingRule {
    private String ruleId;

    private String name;

    private String matchType;

    private String identifyType;

    private String expression;

    /**
     * 由 expression 编译得到，不参与序列化
     */
    @JsonIgnore
    @com.alibaba.fastjson2.annotation.JSONField(serialize = false, deserialize = false)
    private transient Pattern pattern;
}
