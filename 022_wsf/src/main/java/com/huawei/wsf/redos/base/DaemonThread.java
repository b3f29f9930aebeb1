/*
 * Thread factory that makes daemon threads, which do not keep the JVM alive; each reports failures
 * to the default uncaught-exception handler in place when it is created.
 */
package com.huawei.wsf.redos.base;

import java.util.concurrent.ThreadFactory;

public class DaemonThread implements ThreadFactory {
    public Thread newThread(Runnable runnable) {
        Thread td = new Thread(runnable);
        td.setDaemon(true);
        td.setUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        return td;
    }
}
