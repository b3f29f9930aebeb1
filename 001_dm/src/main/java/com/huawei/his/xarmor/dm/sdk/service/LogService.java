/*
 * Buffers log entries in a bounded queue and uploads them in batches from a background task.
 * uploadLog builds an entity and offers it to a 500-slot queue. A loop started in the static
 * initializer takes entries one at a time. It posts the collected list as JSON once it holds 500
 * entries or 5 minutes have passed since the last report. Batches are only checked when a new
 * entry arrives, and a failed batch is logged and discarded.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.his.xarmor.dm.sdk.entity.DMLogEntity;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;
import com.huawei.his.xarmor.dm.sdk.util.DMCacheUtils;
import com.huawei.his.xarmor.dm.sdk.util.DMConfigUtils;
import com.huawei.his.xarmor.dm.sdk.util.HttpUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class LogService {
    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(LogService.class);

    private static final long DISTANCE_TIME = Duration.ofMinutes(5L).toMillis();

    private static final int MAX_CACHE_SIZE = 500;

    /**
     * Starts at 0, so the first entry taken triggers an upload at once.
     */
    private static long mLastReportTime = 0L;

    private static final ArrayBlockingQueue<DMLogEntity> QUEUE = new ArrayBlockingQueue<>(MAX_CACHE_SIZE);

    /**
     * Threads are daemons so the pool does not keep the JVM alive. The upload loop occupies one of
     * its threads for as long as it runs.
     */
    public static final ExecutorService LOGGING_THREAD_POOL =
        new ThreadPoolExecutor(3, 6, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(50), runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        });

    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        LOGGING_THREAD_POOL.execute(() -> {
            List<DMLogEntity> uploadList = new ArrayList<>();
            // shutdownNow from the shutdown hook interrupts take(), which ends the loop. Entries
            // still in uploadList at that point are not uploaded.
            while (!Thread.currentThread().isInterrupted()) {
                DMLogEntity entity;
                try {
                    entity = QUEUE.take();
                } catch (InterruptedException e) {
                    return;
                }
                uploadList.add(entity);
                // timeout() resets the report timer as a side effect. Because of short-circuiting
                // it is only called when the batch has fewer than 500 entries, so an upload
                // triggered by size does not reset the timer.
                if (uploadList.size() >= MAX_CACHE_SIZE || timeout()) {
                    try {
                        uploadToServer(uploadList);
                    } catch (DmSdkRuntimeException | IOException e) {
                        LOGGER.error("Failed to report logs." + e.getMessage());
                    } finally {
                        // The list is cleared even on failure, so a failed batch is never retried.
                        uploadList.clear();
                    }
                }
            }
        });
        Runtime.getRuntime().addShutdownHook(new Thread(LOGGING_THREAD_POOL::shutdownNow));
    }

    public static void uploadLog(String strategyId, String type, String path, String content) {
        // An entry with any blank field is dropped without notice.
        if (StringUtils.isAnyBlank(strategyId, type, path, content)) {
            return;
        }
        DMLogEntity entity = new DMLogEntity();
        entity.setStrategyId(strategyId);
        entity.setType(type);
        entity.setPath(path);
        entity.setContent(content);
        entity.setAppId(DMCacheUtils.getConfig().getProjectId());
        entity.setVersion(DMConfigUtils.getCfgParamValue("DM_SDK_VERSION"));

        // offer returns false when all 500 slots are full, and the entry is then dropped instead
        // of blocking the caller.
        QUEUE.offer(entity);
    }

    public static void uploadErrorLog(String strategyId, String path, String content) {
        uploadLog(strategyId, "ERROR", path, content);
    }

    private static void uploadToServer(List<DMLogEntity> uploadList) throws IOException {
        String body = MAPPER.writeValueAsString(uploadList);
        // The endpoint depends on the configured environment: "his-op", compared ignoring case,
        // posts to error-logs, and any other value posts to operation-logs.
        String url = DMService.getDmMasterHost() + "/v1/projects/" + DMCacheUtils.getConfig().getProjectId();
        if ("his-op".equalsIgnoreCase(DMCacheUtils.getConfig()
            .getSysEnv())) {
            url += "/error-logs";
        } else {
            url += "/operation-logs";
        }
        HttpUtils.postJson(url, DMIAMService.getIamHeaders(), body);
    }

    /**
     * Returns true and records the time when at least 300000 ms have passed since the last report.
     * It is only called from the upload loop.
     */
    private static boolean timeout() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mLastReportTime >= DISTANCE_TIME) {
            mLastReportTime = currentTimeMillis;
            return true;
        }
        return false;
    }

}
