/*
 * Coalesces statistic uploads. The first upload call while none is pending schedules
 * DMStatisticService.doUploadLog after the interval on a single daemon thread, and later calls
 * made before that task starts add nothing.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 识别统计的上报：识别完成后调用 upload，在 dm.sdk.interval.time 毫秒后上报一次，
 * 期间的多次调用合并为这一次。dm.sdk.report.switch 为 false 时不上报。
 */
public final class ScheduledTaskSingleton {
    /**
     * Read once at class load; a non-numeric setting makes Long.parseLong throw there.
     */
    private static final long INTERVAL_TIME =
            Long.parseLong(CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_INTERVAL_TIME, "60000"));

    private static final AtomicBoolean PENDING = new AtomicBoolean(false);

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(
            runnable -> {
                Thread thread = new Thread(runnable, "dm-sdk-report");
                thread.setDaemon(true);
                return thread;
            });

    private ScheduledTaskSingleton() {
    }

    /**
     * 安排一次统计上报
     */
    public static void upload() {
        // The report switch is read again on each call.
        if (!Boolean.parseBoolean(CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_REPORT_SWITCH,
                Constant.DEFAULT_TRUE))) {
            return;
        }
        // For example, with 60000 ms, calls at 0 s, 10 s and 30 s produce one upload at 60 s.
        if (!PENDING.compareAndSet(false, true)) {
            return;
        }
        EXECUTOR.schedule(() -> {
            // Clearing the flag before uploading lets a call made during the upload schedule the
            // next one, and keeps scheduling possible if the upload throws.
            PENDING.set(false);
            DMStatisticService.doUploadLog();
        }, INTERVAL_TIME, TimeUnit.MILLISECONDS);
    }
}
