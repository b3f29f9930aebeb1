/*
 * Reports the machine's recent CPU load as a whole percentage through one shared instance, which
 * reads it from the platform operating system management bean cast to its extended
 * com.sun.management form.
 */
package com.huawei.support.icslite.business.downloadmanage.util;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 获取当前的cpu占用率
 */
public class CpuMonitorUtils {


    private static final CpuMonitorUtils INSTANCE = new CpuMonitorUtils();
    private static final int PERCENTAGE = 100;


    private final OperatingSystemMXBean operatingSystemMxbean;

    private CpuMonitorUtils() {
        this.operatingSystemMxbean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    }

    public static CpuMonitorUtils getInstance() {
        return INSTANCE;
    }

    public int getCpu() {
        double cpuLoad = operatingSystemMxbean.getCpuLoad();
        BigDecimal cpuLoadRate = new BigDecimal(String.valueOf(cpuLoad));
        // Rounds to two decimals before scaling, so 0.4567 becomes 0.46 and then 46; a negative
        // load, which the bean reports when no value is available, such as -1.0, comes out as
        // -100.
        BigDecimal result = cpuLoadRate.setScale(2, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(PERCENTAGE));
        return result.intValue();
    }

}
