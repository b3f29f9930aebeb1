/*
 * Caches thread pools by name, so callers that ask for the same name share one executor. The sizes
 * passed to getThreadPool matter only for the first call with a given name. The class also hands
 * out the enum-held scheduled pool, or builds new scheduled pools.
 */
package com.huawei.support.icscbb.util.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolFactory {

    private static final Map<String, ThreadPoolExecutor> THREAD_MAP = new ConcurrentHashMap<>(16);

    private ThreadPoolFactory() {
    }

    public static ThreadPoolExecutor getThreadPool(String name, int corePoolSize, int keepAliveSeconds, int maxPoolSize,
        int queueCapacity) {
        // Two threads can both miss the name and each build a pool. putIfAbsent stores only the
        // first pool, and both callers then read that pool from the map. The other pool was never
        // used, so it never started any threads.
        if (!THREAD_MAP.containsKey(name)) {
            ThreadPoolExecutor poolTaskExecutor = createThreadExecutor(corePoolSize, maxPoolSize, keepAliveSeconds,
                queueCapacity, name + "-");
            THREAD_MAP.putIfAbsent(name, poolTaskExecutor);
        }
        return THREAD_MAP.get(name);
    }

    public static ScheduledThreadPoolExecutor getScheduleThreadPoolExecutor() {
        return ScheduleExecutor.INSTANCE.getThreadPoolExecutor();
    }

    /**
     * Builds a new, uncached scheduled pool on each call, and the caller owns its shutdown.
     */
    public static ScheduledThreadPoolExecutor getScheduleThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory) {
        return new ScheduledThreadPoolExecutor(corePoolSize, threadFactory);
    }

    private static ThreadPoolExecutor createThreadExecutor(int corePoolSize, int maxPoolSize, int keepAliveSeconds,
        int queueCapacity, String threadNamePrefix) {
        // The pool grows past corePoolSize only after the bounded queue is full. For example, with
        // core 5, queue 10 and max 30, the 16th concurrent task starts a sixth thread.
        return new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(queueCapacity), new NamedThreadFactory(threadNamePrefix));
    }
}
