/*
 * Holds a conversion mode string, a CPU sleep time and a CPU usage threshold. Both hand-written
 * constructors default the sleep time to 50 and the threshold to 75, and the no-argument one also
 * sets the mode to "0".
 */
package com.huawei.support.icscbb.convert.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Convert Config Entity
 *
 */
@Data
@AllArgsConstructor
public class ConvertConfigDo {
    /**
     * Convert Mode
     */
    private String mode;

    /**
     * Cpu Sleep Time
     */
    private int cpuSleepTime;

    /**
     * Max Cpu Threshold
     */
    private int cpuMaxThreshold;

    public ConvertConfigDo() {
        mode = "0";
        cpuSleepTime = 50;
        cpuMaxThreshold = 75;
    }

    public ConvertConfigDo(String mode) {
        this.mode = mode;
        cpuSleepTime = 50;
        cpuMaxThreshold = 75;
    }
}
