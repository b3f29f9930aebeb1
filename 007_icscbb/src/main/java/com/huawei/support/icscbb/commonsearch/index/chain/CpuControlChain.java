/*
 * An IndexPrepareChain step that throttles indexing. Before each topic it reads the system-wide
 * CPU load and pauses for a fixed time when the load exceeds a percentage threshold. It never
 * rejects a topic.
 */
package com.huawei.support.icscbb.commonsearch.index.chain;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.xml.sax.Attributes;

/**
 * sleeps before processing a topic while the cpu usage is above the threshold.
 *
 */
@AllArgsConstructor
@NoArgsConstructor
public class CpuControlChain implements IndexPrepareChain {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(CpuControlChain.class);

    private static final int DECIMAL_SCALE = 2;
    private static final int PERCENTAGE = 100;
    /**
     * The cast to the com.sun.management interface is needed for getCpuLoad, which reports
     * system-wide CPU load.
     */
    private static final OperatingSystemMXBean OPERATING_SYSTEM_MX_BEAN = (OperatingSystemMXBean) ManagementFactory
        .getOperatingSystemMXBean();

    /**
     * Set through the all-args constructor; with the no-args constructor both are 0, so any load
     * above 0% causes a 0 ms sleep.
     */
    private int cpuSleepTime;
    private int cpuMaxThreshold;

    @Override
    public boolean process(Attributes attributes) {
        cpuSleep();
        // Always true, so this step delays the chain but never stops it.
        return true;
    }

    private int getCpuUsage() {
        // getCpuLoad yields 0.0 to 1.0, or a negative value when unavailable. For example, 0.8567
        // rounds to 0.86, which scales to 86. A value of -1 gives -100, which stays at or below
        // any non-negative threshold, so no sleep happens.
        BigDecimal cpuLoadRate = new BigDecimal(String.valueOf(OPERATING_SYSTEM_MX_BEAN.getCpuLoad()));
        return cpuLoadRate.setScale(DECIMAL_SCALE, RoundingMode.HALF_UP)
            .multiply(new BigDecimal(PERCENTAGE)).intValue();
    }

    private void cpuSleep() {
        // A load equal to the threshold does not trigger a pause.
        if (getCpuUsage() <= cpuMaxThreshold) {
            return;
        }

        try {
            TimeUnit.MILLISECONDS.sleep(cpuSleepTime);
        } catch (InterruptedException e) {
            // An interrupted sleep is logged, and the topic then proceeds without completing the
            // pause.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Cpu Sleep error.", e);
        }
    }
}
