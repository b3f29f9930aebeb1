/*
 * Collects masking statistics and runs two periodic jobs on one shared Timer: one drains the
 * counts gathered by addStatistic and uploads them, the other refreshes the cached default masking
 * strategy. Both jobs run on a single background thread, so a slow run of one delays the other.
 * The statistics map is the shared state, and addStatistic and the upload job touch it only under
 * the class lock.
 */
package com.huawei.his.xarmor.dm.sdk.common.job;

import com.huawei.his.xarmor.dm.sdk.api.ApiEntityCacheUtil;
import com.huawei.his.xarmor.dm.sdk.api.DataMaskParam;
import com.huawei.his.xarmor.dm.sdk.api.DmSdkDataMaskStrategyService;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStatistic;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 脱敏统计上报及默认策略加载的定时任务
 */
public class DmSdkTimer {

    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(DmSdkTimer.class);

    /**
     * A single Timer runs all scheduled tasks one after another on its own thread.
     */
    private static Timer timer = new Timer();

    /**
     * Keyed by mask key, mask type and instance path joined with underscores; each value holds the
     * running count for that key.
     */
    private static Map<Object, DataMaskStatistic> map = new ConcurrentHashMap<>();

    private static boolean uploadTimerStarted = false;

    private static boolean initDefaultTemplateTimerStarted = false;

    /**
     * uploadDataMaskStatisticData
     */
    public static void uploadDataMaskStatisticData() {
        try {
            if (uploadTimerStarted) {
                return;
            }
            // Starts at once and repeats with the configured upload period; if scheduling throws,
            // for example on a non-positive period, the error is logged and the flag stays false,
            // so a later call tries again.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LOGGER.info("DmSdkTimer uploadDataMaskStateData begin ...");
                    // Skips the upload when nothing was counted since the last run. Taking a copy
                    // and clearing under the class lock starts a new counting window.
                    Map<Object, DataMaskStatistic> batch;
                    synchronized (DmSdkTimer.class) {
                        batch = new ConcurrentHashMap<>(map);
                        map.clear();
                    }
                    if (batch.size() > 0) {
                        DmSdkDataMaskStrategyService.uploadDataMaskStatisticData(batch);
                    }
                    LOGGER.info("DmSdkTimer uploadDataMaskStateData end ...");
                }
            }, 0L, ApiEntityCacheUtil.getApiEntity().getUploadDataMaskStatisticTime());
            uploadTimerStarted = true;
        } catch (Exception e) {
            LOGGER.error("uploadDataMaskStatisticData error", e);
        }
    }

    /**
     * addStatistic
     *
     * @param statistic statistic
     */
    public static void addStatistic(DataMaskStatistic statistic) {
        synchronized (DmSdkTimer.class) {
            String maskKey = statistic.getMaskKey();
            String maskType = statistic.getMaskType();
            // For example, mask key "phone", type "1" and path "svc" give the key "phone_1_svc".
            String mapKey = maskKey + "_" + maskType + "_" + statistic.getInstancePathName();
            // A repeated key adds its count onto the entry stored first, so the later object is
            // dropped and the first one is changed in place.
            if (map.containsKey(mapKey)) {
                DataMaskStatistic old = map.get(mapKey);
                old.setMaskCount(old.getMaskCount() + statistic.getMaskCount());
            } else {
                map.put(mapKey, statistic);
            }
        }
    }

    /**
     * initDefaultDataMaskStrategy
     */
    public static void initDefaultDataMaskStrategy() {
        if (initDefaultTemplateTimerStarted) {
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LOGGER.info("DmSdkTimer initDefaultDataMaskStrategy begin ...");
                // Without an app id the run ends early and leaves the cached strategy untouched
                // until a later period finds one.
                if (ApiEntityCacheUtil.getAppId() == null) {
                    return;
                }
                DataMaskParam dataMaskParam = new DataMaskParam();
                DataMaskStrategy dataMaskTemplates = DmSdkDataMaskStrategyService.getDataMaskStrategy(dataMaskParam);
                ApiEntityCacheUtil.setDefaultStrategy(dataMaskTemplates);
                LOGGER.info("DmSdkTimer initDefaultDataMaskStrategy end ...");
            }
        }, 0L, ApiEntityCacheUtil.getApiEntity().getDefaultStrategyTime());
        initDefaultTemplateTimerStarted = true;
    }
}
