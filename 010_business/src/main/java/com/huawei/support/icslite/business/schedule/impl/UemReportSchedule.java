/*
 * Wraps UemReportBusinessHandler.reportAllCache as a ScheduleHandler task whose period
 * ScheduleUtils takes from a config entry, else the properties, else 1800000 ms.
 */
package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icslite.business.schedule.ScheduleHandler;
import com.huawei.support.icslite.business.uemreport.serviceimpl.UemReportBusinessHandler;

import java.util.concurrent.TimeUnit;

/**
 * 用户体验数据上报定时任务
 *
 */
public class UemReportSchedule extends ScheduleHandler {

    /**
     * 用户体验上报定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public UemReportSchedule(long initialDelay, long period, TimeUnit unit) {
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        // getInstance() is called on each run, so creating the task leaves the report handler
        // untouched.
        return () -> UemReportBusinessHandler.getInstance().reportAllCache();
    }
}
