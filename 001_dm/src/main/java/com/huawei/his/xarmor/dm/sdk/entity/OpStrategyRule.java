/*
 * Rule shape used inside OpDataMaskStrategy: a match condition and identify type beside the
 * algorithm JSON in action. Unknown JSON properties are skipped.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * his-op 环境返回的策略规则
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpStrategyRule {
    private String id;

    private String ruleName;

    /**
     * 脱敏算法配置（JSON字符串）
     */
    private String action;

    private String identifyType;

    private String matchCondition;
}
