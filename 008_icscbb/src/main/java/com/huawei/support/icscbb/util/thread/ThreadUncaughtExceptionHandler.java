/*
 * Can be installed on threads so that an exception which ends a thread is logged, together with
 * the thread's name, through the CodeCC error logger. It does not use the default handler, and
 * nothing is rethrown.
 */
package com.huawei.support.icscbb.util.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

public class ThreadUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ThreadUncaughtExceptionHandler.class);

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CodeCCUtils.INSTANCE.errorLog(LOG, "Thread name is {0} has exception", ex, thread.getName());
    }
}
