package com.huawei.support.icslite.business.schedule.impl;

import com.huawei.support.icslite.business.schedule.ScheduleHandler;
import com.huawei.support.icslite.db.dbconfig.DataBaseHandler;

import java.util.concurrent.TimeUnit;

/**
 * normal DB 定时备份
 *
 */
public class NormalDbBackupSchedule extends ScheduleHandler {

    /**
     * normal DB备份定时任务
     *
     * @param initialDelay 启动时延
     * @param period 轮询周期
     * @param unit 单位
     */
    public NormalDbBackupSchedule(long initialDelay, long period, TimeUnit unit) {
        // Registered by ScheduleUtils.initDayMap as NORMALDBBACKUPSCHEDULE, repeating every
        // dayFixedRate after the day delay plus random offset.
        super(initialDelay,period,unit);
    }

    @Override
    public Runnable realRunnable() {
        // The handler singleton is looked up on every run.
        return () -> DataBaseHandler.getInstance().backupNormalDb();
    }
}
