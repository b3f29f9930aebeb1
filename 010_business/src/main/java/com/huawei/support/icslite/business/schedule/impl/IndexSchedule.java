/*
 * Wraps IndexTaskManager.start as a ScheduleHandler task, which ScheduleUtils.initIndexMap
 * registers using its own delay and rate properties and no random offset.
 */
package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icslite.business.index.task.manager.IndexTaskManager;
import com.huawei.support.icslite.business.schedule.ScheduleHandler;

import java.util.concurrent.TimeUnit;

/**
 * 离线业务索引
 *
 */
public class IndexSchedule extends ScheduleHandler {
    /**
     * 离线业务索引定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public IndexSchedule(long initialDelay, long period, TimeUnit unit) {
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        // The manager singleton is resolved at each run rather than when the task is constructed.
        return () -> IndexTaskManager.getInstance().start();
    }
}
