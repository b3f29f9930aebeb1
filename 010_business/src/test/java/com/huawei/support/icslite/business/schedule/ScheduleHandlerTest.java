/*
 * Checks that a fixed-rate schedule keeps firing after one of its runs throws. A ScheduleHandler
 * whose real runnable always throws is driven through handlerRunnable() on a one-thread
 * ScheduledThreadPoolExecutor. The test waits for three runs, which only happen if the exception
 * does not reach the executor and end the repeating task.
 */
package com.huawei.support.icslite.business.schedule;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * ScheduleUtils runs every schedule's handlerRunnable at a fixed rate; a failing run must not stop
 * the later runs.
 */
class ScheduleHandlerTest {
    @Test
    void failingRunDoesNotCancelTheSchedule() throws InterruptedException {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch threeRuns = new CountDownLatch(3);
        ScheduleHandler schedule = new ScheduleHandler(0, 10, TimeUnit.MILLISECONDS) {
            @Override
            public Runnable realRunnable() {
                return () -> {
                    runs.incrementAndGet();
                    // countDown has to come before the throw, because the throw ends the lambda
                    // and a later count would never be reached.
                    threeRuns.countDown();
                    throw new IllegalStateException("run failed");
                };
            }
        };
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        try {
            executor.scheduleAtFixedRate(schedule.handlerRunnable(), schedule.getInitialDelay(),
                schedule.getPeriod(), schedule.getUnit());
            assertThat(threeRuns.await(5, TimeUnit.SECONDS)).isTrue();
        } finally {
            // Done in finally so the repeating task stops even when the await assertion fails.
            executor.shutdownNow();
        }
        // More runs can happen between the latch reaching zero and shutdownNow, so the check is
        // "at least three".
        assertThat(runs.get()).isGreaterThanOrEqualTo(3);
    }
}
