/*
 * Runs export tasks on a named pool from ThreadPoolFactory and gives subclasses the shared async
 * event bus. Submission and the fullness check hold one static lock shared by all instances.
 */
package com.huawei.support.icslite.business.docexport.helper;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;

import java.util.concurrent.ThreadPoolExecutor;

public class ExportServiceHelper extends ExportProcessHelper {
    private static final Object OBJECT_LOCK = new Object();

    /**
     * 导出任务的线程池
     */
    protected ThreadPoolExecutor exportTaskExecutor =
            ThreadPoolFactory.getThreadPool("exportTaskExecutor", 1, 600,
                    1, 300);

    protected AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();

    protected boolean isThreadsFull() {
        synchronized (OBJECT_LOCK) {
            // Full means active threads equal the pool's maximum size; queued tasks are not
            // counted.
            return exportTaskExecutor.getActiveCount() == exportTaskExecutor.getMaximumPoolSize();
        }
    }

    protected void execute(final Runnable runnable) {
        synchronized (OBJECT_LOCK) {
            exportTaskExecutor.execute(runnable);
        }
    }
}
