/*
 * @Data adds accessors, equals and hashCode to these three tuning values.
 */
package com.huawei.support.icscbb.commonsearch.index.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 索引构造渐进式配置：体验模式、CPU超阈值时的休眠时间（毫秒）、CPU阈值（百分比）
 */
@Data
@AllArgsConstructor
public class IndexConfigDo {
    private String mode;

    private int cpuSleepTime;

    private int cpuMaxThreshold;

    /**
     * Mode "0" is not the experience mode "1", so defaults keep indexing single-threaded.
     */
    public IndexConfigDo() {
        mode = "0";
        cpuSleepTime = 50;
        cpuMaxThreshold = 75;
    }
}
