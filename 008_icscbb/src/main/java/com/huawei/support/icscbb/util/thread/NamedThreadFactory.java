package com.huawei.support.icscbb.util.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread with the given prefix and a running number, and logs what a thread leaves
 * uncaught through ThreadUncaughtExceptionHandler.
 */
public class NamedThreadFactory implements ThreadFactory {
    private static final Thread.UncaughtExceptionHandler EXCEPTION_HANDLER = new ThreadUncaughtExceptionHandler();

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, namePrefix + threadNumber.getAndIncrement());
        thread.setDaemon(false);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.setUncaughtExceptionHandler(EXCEPTION_HANDLER);
        return thread;
    }
}
