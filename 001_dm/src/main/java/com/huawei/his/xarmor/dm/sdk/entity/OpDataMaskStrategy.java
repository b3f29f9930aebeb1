/*
 * Strategy shape returned by another environment, with field names that differ from
 * DataMaskStrategy and rules held as OpStrategyRule entries. Unknown JSON properties are skipped,
 * and the rule list starts empty.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * his-op 环境返回的脱敏策略
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpDataMaskStrategy {
    private String strategyId;

    private String strategyCode;

    private String strategyName;

    private String strategyDescription;

    private String projectId;

    private Integer ruleCount;

    private String status;

    private String type;

    private String createBy;

    private String createTime;

    private String updateBy;

    private String updateTime;

    private List<OpStrategyRule> strategyRules = new ArrayList<>();
}
