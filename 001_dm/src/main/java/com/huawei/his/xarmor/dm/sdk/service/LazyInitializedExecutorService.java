/*
 * Shares one process-wide pool that is built on the first getInstance call using double-checked
 * locking. The volatile field makes the fully built pool visible to other threads.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LazyInitializedExecutorService {
    private static volatile ExecutorService instance;

    public static ExecutorService getInstance() {
        if (instance == null) {
            synchronized (LazyInitializedExecutorService.class) {
                if (instance == null) {
                    // One core thread plus up to 5 in total, with a 16-slot queue. Extra threads
                    // start only when the queue is full, and further tasks are rejected by the
                    // default policy.
                    instance = new ThreadPoolExecutor(1,5,0, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<>(16));
                }
            }
        }
        return instance;
    }
}
