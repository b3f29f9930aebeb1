/*
 * Holds one process-wide Guava AsyncEventBus whose subscribers run on a thread pool named
 * "eventbus"; every caller of getEventBus shares it.
 */
package com.huawei.support.icscbb.util.eventbus;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;

/**
 * guava工具类
 */
public enum EventBusUtils {
    INSTANCE;

    private final AsyncEventBus eventbus;

    EventBusUtils() {
        eventbus = new AsyncEventBus(ThreadPoolFactory.getThreadPool("eventbus", 5, 30, 20, 2000));
    }

    public AsyncEventBus getEventBus() {
        return eventbus;
    }

}
