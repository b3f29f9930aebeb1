/*
 * Repeatedly calls scheduleUpdateEarlierExist on the EarlierLibBusinessHandler singleton, and
 * ScheduleUtils registers it as one of the daily tasks with a jittered start delay.
 */
package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icslite.business.schedule.ScheduleHandler;
import com.huawei.support.icslite.business.upgradelib.service.impl.EarlierLibBusinessHandler;

import java.util.concurrent.TimeUnit;

/**
 * 低版本历史库更新。定时处理
 *
 */
public class EarlierExistSchedule extends ScheduleHandler {

    /**
     * 低版本历史库更新定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public EarlierExistSchedule(long initialDelay, long period, TimeUnit unit) {
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        // getInstance() is deferred to each run, so creating the task does not touch the handler.
        return () -> EarlierLibBusinessHandler.getInstance().scheduleUpdateEarlierExist();
    }
}
