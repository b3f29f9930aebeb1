/*
 * Wraps UrlDataSchedule.scheduleUpdataUrlTask as a ScheduleHandler task that ScheduleUtils
 * registers among the daily tasks with a jittered first delay.
 */
package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icslite.business.common.schedule.UrlDataSchedule;
import com.huawei.support.icslite.business.schedule.ScheduleHandler;

import java.util.concurrent.TimeUnit;

/**
 * URL数据更新定时任务
 *
 */
public class UpdateUrlDataSchedule extends ScheduleHandler {

    /**
     * URL数据更新定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public UpdateUrlDataSchedule(long initialDelay, long period, TimeUnit unit) {
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        // The UrlDataSchedule singleton is fetched per run, not captured when the task is built.
        return () -> UrlDataSchedule.getInstance().scheduleUpdataUrlTask();
    }



}
