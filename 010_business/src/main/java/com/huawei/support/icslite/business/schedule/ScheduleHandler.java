/*
 * Base for periodic jobs. A subclass fixes the start delay, period and unit in its constructor and
 * supplies the work through realRunnable. The scheduler runs what handlerRunnable returns.
 */
package com.huawei.support.icslite.business.schedule;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import lombok.Getter;

import java.util.concurrent.TimeUnit;

/**
 * 定时任务基类
 *
 */
@Getter
public abstract class ScheduleHandler {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ScheduleHandler.class);

    private final long initialDelay;

    private final long period;

    private final TimeUnit unit;

    /**
     * 定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    protected ScheduleHandler(long initialDelay, long period, TimeUnit unit) {
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
    }

    /**
     * 任务的实际内容
     *
     * @return runnable
     */
    public abstract Runnable realRunnable();

    /**
     * 交给线程池执行的任务：一次执行的异常只记日志，不终止后续的周期执行
     *
     * @return runnable
     */
    public Runnable handlerRunnable() {
        // realRunnable is called once, when the wrapper is built, so every run of the wrapper
        // reuses the same Runnable instance.
        Runnable runnable = realRunnable();
        return () -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                // Only RuntimeException is caught here; errors of other kinds still propagate out
                // of the run.
                CodeCCUtils.INSTANCE.errorLog(LOG, "schedule " + getClass().getSimpleName() + " failed", e);
            }
        };
    }
}
