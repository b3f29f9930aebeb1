/*
 * Gives the print service a working directory and a task pool. initConvertTempDir makes sure the
 * print directory exists before progress files are written. isThreadsFull reports whether the pool
 * has no free thread, and execute submits a task. The check and the submit lock the same static
 * object, so a submit and a count read never overlap.
 */
package com.huawei.support.icslite.business.print.helper;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.docexport.helper.ExportProcessHelper;
import com.huawei.support.icslite.business.print.constant.PrintPageConstants;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;

/**
 * ICS LITE 打印的实现类帮助类，用于初始化打印临时目录及获取系统线程资源和添加系统转换资源
 */
public class PrintServiceHelper extends ExportProcessHelper {
    /**
     * 多线程并发锁，对转换资源进行加锁
     */
    private static final Object OBJECT_LOCK = new Object();

    /**
     * 打印任务线程池
     */
    protected ThreadPoolExecutor printTaskExecutor = ThreadPoolFactory
            .getThreadPool("printTaskExecutor", 1, 600, 1, 16);

    /**
     * 事件总线，用于打印服务与打印任务之间的消息通知
     */
    protected AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();

    /**
     * 初始化打印临时目录
     *
     * @return 目录存在或创建成功时返回true
     */
    public static boolean initConvertTempDir() {
        File convertDir = FileUtils.getFile(PrintPageConstants.PRINT_DIR);

        if (convertDir.exists()) {
            return true;
        }

        // File.mkdir creates only the last path element, so this returns false when the parent
        // userdata folder is missing.
        return convertDir.mkdir();
    }

    protected boolean isThreadsFull() {
        boolean isThreadFull;

        synchronized (OBJECT_LOCK) {
            // For example, with a maximum of 2 threads, 2 active tasks give true and 1 active task
            // gives false; a true result makes printPageValidate answer hasTask.
            isThreadFull = printTaskExecutor.getActiveCount() == printTaskExecutor.getMaximumPoolSize();
        }

        return isThreadFull;
    }

    protected void execute(Runnable command) {

        synchronized (OBJECT_LOCK) {
            // Holding the same lock as isThreadsFull keeps a submission from interleaving with
            // another caller's reading of the counts.
            this.printTaskExecutor.execute(command);
        }

    }
}
