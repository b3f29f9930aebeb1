/*
 * Wraps FavoritesBusinessHandler.updateLatestFavorites as a ScheduleHandler task that
 * ScheduleUtils registers among the daily tasks, each with its own random start offset.
 */
package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icslite.business.onlinelib.serviceimpl.FavoritesBusinessHandler;
import com.huawei.support.icslite.business.schedule.ScheduleHandler;

import java.util.concurrent.TimeUnit;

/**
 * 收藏夹定时更新
 *
 */
public class FavoritesUpdateSchedule extends ScheduleHandler {

    /**
     * 收藏更新定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public FavoritesUpdateSchedule(long initialDelay, long period, TimeUnit unit) {
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        // The handler singleton is resolved on every run, not once when the task object is built.
        return () -> FavoritesBusinessHandler.getInstance().updateLatestFavorites();
    }
}
