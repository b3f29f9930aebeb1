/*
 * Runs index unzip jobs on one shared, named thread pool; callers pass a Runnable to execute,
 * which submits it under a class-wide lock.
 */
package com.huawei.support.icslite.business.index.common;

import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;

import java.util.concurrent.ThreadPoolExecutor;

public class UnzipHelper {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UnzipHelper.class);

    private static final Object UNZIP_OBJECT_LOCK = new Object();

    private static ThreadPoolExecutor unzipIndexExecutor =
        ThreadPoolFactory.getThreadPool("unzipIndexExecutor", 2, 600, 2, 300);

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private UnzipHelper() {
    }

    public static void execute(Runnable runnable) {
        // The static lock serialises submissions to the pool; the jobs themselves still run on the
        // pool's threads.
        synchronized (UNZIP_OBJECT_LOCK) {
            unzipIndexExecutor.execute(runnable);
        }
    }
}
