/*
 * Wraps FollowProductServiceHandler.updateFollowProductResource as a ScheduleHandler task that
 * ScheduleUtils registers with the daily period and a jittered first delay, all in milliseconds.
 */
package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icslite.business.preferences.serviceimpl.FollowProductServiceHandler;
import com.huawei.support.icslite.business.schedule.ScheduleHandler;

import java.util.concurrent.TimeUnit;

/**
 * 关注产品资源定时更新
 *
 */
public class FollowProductUpdateSchedule extends ScheduleHandler {

    /**
     * 定时更新关注产品需要更新的余量文档
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public FollowProductUpdateSchedule(long initialDelay, long period, TimeUnit unit) {
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        // Looking up the singleton inside the lambda means building this task does not initialise
        // the handler.
        return () -> FollowProductServiceHandler.getInstance().updateFollowProductResource();
    }
}
