/*
 * Holds one scheduled pool of 20 core threads, built when the enum constant is initialized and
 * given a NamedThreadFactory with the "ScheduleTask-" prefix. ThreadPoolFactory hands this pool
 * out to callers.
 */
package com.huawei.support.icscbb.util.thread;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public enum ScheduleExecutor {
    /**
     * 创建单例
     */
    INSTANCE;

    private final ScheduledThreadPoolExecutor poolExecutor;

    ScheduleExecutor() {
        final int corePoolSize = 20;
        this.poolExecutor = new ScheduledThreadPoolExecutor(corePoolSize);
        // 设置线程工厂
        this.poolExecutor.setThreadFactory(new NamedThreadFactory("ScheduleTask-"));
    }

    public ScheduledThreadPoolExecutor getThreadPoolExecutor() {
        return this.poolExecutor;
    }
}
