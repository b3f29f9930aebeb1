/*
 * Limits how many index tasks run at once, using a Semaphore with threadNum permits. Each acquire
 * must be matched by one release. waitFor called with the full permit count returns true only
 * after every holder has released, and then gives the permits back so the semaphore can be used
 * again.
 */
package com.huawei.support.icscbb.commonsearch.index.template.help;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 使用信号量时合并代码
 *
 */
public class SemaphoreHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SemaphoreHandler.class);

    /** 索引创建后等待退出时间 */
    private static final long INDEX_PROCESS_TIMEOUT = 100;

    /** 控制索引创建信号量 */
    private final Semaphore semaphore;

    /**
     * 构造函数，init semaphore
     * 
     * @param threadNum 信号量许可数
     */
    public SemaphoreHandler(int threadNum) {
        this.semaphore = new Semaphore(threadNum);
    }

    /**
     * Blocks until a permit is free. An interrupt is logged, the permit is still obtained and the
     * interrupt flag is restored.
     */
    public void acquire() {
        try {
            this.semaphore.acquire();
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Semaphore acquire error.", e);
            this.semaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    public boolean waitFor(int permits) {
        boolean acquireResult = true;
        try {
            // 等待线程池内所有线程执行完毕
            // tryAcquire(permits,timeout,unit) 的返回值为是否得到执行权限
            // 使用tryAcquire方法尝试获取permits个执行权限，等待INDEX_PROCESS_TIMEOUT分钟后，强制退出Worker为所有文档处理完毕状态，继续执行，并写入日志
            if (!this.semaphore.tryAcquire(permits, INDEX_PROCESS_TIMEOUT, TimeUnit.MINUTES)) {
                CodeCCUtils.INSTANCE.warnLog(LOGGER,
                        "ThreadPool exist thread of Not Closed. Index create not property.");
                acquireResult = false;
            }
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Semaphore try acquiring... Thread interrupt.", e);
            acquireResult = false;
        }

        // 释放所有线程占用的信号量
        if (acquireResult) {
            // Permits are given back only when they were obtained, so waitFor leaves the permit
            // count as it found it on success and on failure.
            this.semaphore.release(permits);
        }
        return acquireResult;
    }

    public void release() {
        this.semaphore.release();
    }
}
