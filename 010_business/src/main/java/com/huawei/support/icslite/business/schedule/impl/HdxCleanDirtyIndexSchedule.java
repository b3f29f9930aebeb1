/*
 * Wraps HdxIndexBusinessHandler.scheduleCleanDirtyIndex as a ScheduleHandler task that
 * ScheduleUtils registers among the daily tasks with a random start offset.
 */
package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icslite.business.index.serviceimpl.HdxIndexBusinessHandler;
import com.huawei.support.icslite.business.schedule.ScheduleHandler;

import java.util.concurrent.TimeUnit;

/**
 * HDX定时清理脏索引
 *
 */
public class HdxCleanDirtyIndexSchedule extends ScheduleHandler {

    /**
     * HDX索引清理脏文件定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public HdxCleanDirtyIndexSchedule(long initialDelay, long period, TimeUnit unit) {
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        // getInstance() runs each time the task fires, so construction of the task has no effect
        // on the handler.
        return () -> HdxIndexBusinessHandler.getInstance().scheduleCleanDirtyIndex();
    }

}
