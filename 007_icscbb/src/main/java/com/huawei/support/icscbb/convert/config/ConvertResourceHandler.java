/*
 * Bundles the concurrency state for one conversion batch: a latch sized to the task count, a
 * fixed-size worker pool and the task count itself. Lombok generates accessors for all three
 * fields.
 */
package com.huawei.support.icscbb.convert.config;

import com.huawei.support.icscbb.util.thread.NamedThreadFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Data;

@Data
public class ConvertResourceHandler {

    private static final int THREAD_POOL_QUEUE_SIZE = 500;
    private static final long THREAD_KEEP_ALIVE_SECONDS = 600L;

    private CountDownLatch countDownLatch;
    private ThreadPoolExecutor threadPool;
    private int taskNum;

    public ConvertResourceHandler(int taskNum, int threadNum) {
        this.countDownLatch = new CountDownLatch(taskNum);
        // Core and max sizes are equal, so the keep-alive has no effect unless core timeout is
        // enabled. Once 500 tasks are queued and all threads are busy, further submissions are
        // rejected by the default policy.
        this.threadPool = new ThreadPoolExecutor(threadNum, threadNum,
                THREAD_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(THREAD_POOL_QUEUE_SIZE),
                new NamedThreadFactory("Convert-thread-pool"));
        this.taskNum = taskNum;
    }

}
