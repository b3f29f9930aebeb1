/*
 * Sizing for a common thread pool: names prefixed "common", 3 core and at most 10 threads,
 * 300-second keep-alive and a queue capacity of 5.
 */
package com.huawei.support.icscbb.util.constant;

public interface CommonThreadPoolConstants {
    /**
     * 公共线程池前缀
     */
    String THREAD_PREFIX = "common";

    /**
     * 公共线程池核心线程数
     */
    int CORE_POOL_SIZE = 3;

    /**
     * 公共线程池最大线程数
     */
    int MAX_POOL_SIZE = 10;

    /**
     * 公共线程池线程存活时间
     */
    int KEEP_ALIVE_SECONDS = 300;

    /**
     * 公共线程池容器大小
     */
    int QUEUE_CAPACITY = 5;
}
