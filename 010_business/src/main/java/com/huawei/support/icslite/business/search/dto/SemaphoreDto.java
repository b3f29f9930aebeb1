/*
 * Wraps a Semaphore with a fixed permit count to bound concurrent work. Each acquire must be
 * matched by one release, or permits run out and later callers block.
 */
package com.huawei.support.icslite.business.search.dto;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.concurrent.Semaphore;

public class SemaphoreDto {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SemaphoreDto.class);

    private Semaphore semaphore;

    public SemaphoreDto(int permits) {
        this.semaphore = new Semaphore(permits);
    }

    /**
     * If interrupted, the error is logged, the method still waits for a permit and then restores
     * the interrupt status.
     */
    public void acquire() {
        try {
            this.semaphore.acquire();
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "semaphore acquire fail.", e);
            // The method still returns holding a permit, so the caller's matching release stays
            // balanced.
            this.semaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    public void release() {
        this.semaphore.release();
    }

    /**
     * Reports whether at least one permit is free right now. Another thread may take it first, so
     * a later acquire can still block.
     */
    public boolean availablePermits() {
        return this.semaphore.availablePermits() > 0;
    }
}
