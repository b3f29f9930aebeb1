/*
 * Shared sizing values for a thread pool: name prefix, core and maximum thread counts, idle
 * keep-alive seconds and queue capacity.
 */
package com.huawei.support.icscbb.util.constant;

public interface CommonThreadPoolConstants {
    /**
     * 线程池名称前缀
     */
    String THREAD_PREFIX = "common";

    /**
     * 核心线程数
     */
    int CORE_POOL_SIZE = 2;

    /**
     * 空闲线程保留时间（秒）
     */
    int KEEP_ALIVE_SECONDS = 300;

    /**
     * 最大线程数
     */
    int MAX_POOL_SIZE = 10;

    /**
     * 队列容量
     */
    int QUEUE_CAPACITY = 100;
}
