/*
 * Wraps UpgradeLibBusinessHandler.updateUpgradeDocsCacheRunnable as a ScheduleHandler task that
 * ScheduleUtils registers among the daily tasks with a random start offset.
 */
package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icslite.business.schedule.ScheduleHandler;
import com.huawei.support.icslite.business.upgradelib.service.impl.UpgradeLibBusinessHandler;

import java.util.concurrent.TimeUnit;

/**
 * 升级包缓存更新定时
 *
 */
public class UpgradeDocsCacheSchedule extends ScheduleHandler {
    /**
     * 升级包缓存更新定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public UpgradeDocsCacheSchedule(long initialDelay, long period, TimeUnit unit) {
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        // The handler is looked up inside the lambda, so each run resolves it afresh rather than
        // at construction.
        return () -> UpgradeLibBusinessHandler.getInstance().updateUpgradeDocsCacheRunnable();
    }

}
