/*
 * Ties a matching rule to the algorithm JSON that masks what the rule finds, optionally scoped to
 * comma-separated column names. Unknown JSON properties are skipped when reading.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 策略规则：匹配规则加脱敏算法（算法参数的JSON字符串）
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class StrategyRule {
    private String id;

    private String strategyId;

    private String name;

    /**
     * 脱敏算法配置，JSON字符串，例如 {"category":"MASK","algorithm":"MaskM2N","m":1,"n":3,"placeholder":"*"}
     */
    private String algorithm;

    /**
     * 数据列名，多个列名以逗号分隔
     */
    private String field;

    private String maskRuleType;

    private MatchingRule matchingRule;
}
