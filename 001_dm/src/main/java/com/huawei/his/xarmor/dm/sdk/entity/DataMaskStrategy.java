/*
 * Masking strategy as deserialised from JSON, with unknown properties skipped. The rule list
 * starts empty, so a strategy built or read without rules iterates over nothing instead of failing
 * on null.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 脱敏策略
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataMaskStrategy {
    private String strategyId;

    private String name;

    private String projectId;

    private Integer count;

    private String status;

    private String description;

    private String type;

    private String uuid;

    private String createBy;

    private String createTime;

    private String updateBy;

    private String updateTime;

    /**
     * 策略规则，默认为空列表
     */
    private List<StrategyRule> strategyRules = new ArrayList<>();
}
