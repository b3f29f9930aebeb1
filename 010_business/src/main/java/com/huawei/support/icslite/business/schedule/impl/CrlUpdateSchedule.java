/*
 * Wraps the CRL update call on CrlUpdateServiceHandler as a ScheduleHandler task, which
 * ScheduleUtils registers among the daily tasks with a randomly jittered start delay in
 * milliseconds.
 */
package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icslite.business.preferences.serviceimpl.CrlUpdateServiceHandler;
import com.huawei.support.icslite.business.schedule.ScheduleHandler;

import java.util.concurrent.TimeUnit;

/**
 * Crl更新刷新定时任务。Crl 定时刷新
 *
 */
public class CrlUpdateSchedule extends ScheduleHandler {

    /**
     * Crl更新定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public CrlUpdateSchedule(long initialDelay, long period, TimeUnit unit) {
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        // The singleton is fetched inside the lambda, so each run looks it up afresh rather than
        // at construction.
        return () -> CrlUpdateServiceHandler.getInstance().scheduleCrlUpdate();
    }
}
