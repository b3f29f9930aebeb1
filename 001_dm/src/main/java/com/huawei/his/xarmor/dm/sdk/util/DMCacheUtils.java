/*
 * Holds the SDK configuration and a strategy cache shared across threads. initDMCache must run
 * first: it pushes connection settings into DMService and DMIAMService, empties the cache,
 * publishes the config and, on its first call while the pool is open, schedules a background
 * refresh. getStrategyCache then serves strategies from the cache and fetches a missing one from
 * DMService on demand. The refresh task refetches only keys that are already cached.
 */
package com.huawei.his.xarmor.dm.sdk.util;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.DMClientConfig;
import com.huawei.his.xarmor.dm.sdk.common.IDataMask;
import com.huawei.his.xarmor.dm.sdk.common.mask.DataMaskFactory;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;
import com.huawei.his.xarmor.dm.sdk.service.DMIAMService;
import com.huawei.his.xarmor.dm.sdk.service.DMService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * sdk 配置与脱敏策略缓存。策略在第一次使用时从脱敏服务取得，之后由后台线程定时刷新。
 */
public class DMCacheUtils {
    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(DMCacheUtils.class);

    /**
     * 策略刷新间隔（分钟）
     */
    private static final long REFRESH_MINUTES = 5L;

    /**
     * 置为 true 后不再向策略线程池提交任务
     */
    public static volatile boolean POOL_SHUTDOWN = false;

    /**
     * A single daemon thread, so refreshes never overlap and never keep the JVM from exiting.
     */
    public static final ScheduledExecutorService STRATEGY_THREAD_POOL = Executors.newSingleThreadScheduledExecutor(
            runnable -> {
                Thread thread = new Thread(runnable, "dm-sdk-strategy");
                thread.setDaemon(true);
                return thread;
            });

    private static final Map<String, DataMaskStrategy> STRATEGY_CACHE = new ConcurrentHashMap<>();

    /**
     * volatile, so a config published by initDMCache is seen by other threads without locking.
     */
    private static volatile DMClientConfig config;

    /**
     * Read and written only inside the synchronized initDMCache, which guards it against double
     * scheduling.
     */
    private static boolean isRefreshScheduled = false;

    private DMCacheUtils() {
    }

    /**
     * 校验用户配置：脱敏服务地址与 IAM 地址必须配置（可由 dm.sdk.dm.master.url、dm.sdk.iam.master.url 提供）
     *
     * @param dmClientConfig 用户配置
     * @throws DmSdkRuntimeException 配置不完整
     */
    public static void verifyDMEntity(DMClientConfig dmClientConfig) throws DmSdkRuntimeException {
        if (dmClientConfig == null) {
            throw new DmSdkRuntimeException("dm sdk config is null!");
        }
        // Each URL falls back to its system setting when the config value is blank, so either
        // source satisfies the check.
        if (StringUtils.isBlank(getDmBaseUrl(dmClientConfig))) {
            throw new DmSdkRuntimeException("dm sdk config dmBaseUrl is blank!");
        }
        if (StringUtils.isBlank(getIamMasterUrl(dmClientConfig))) {
            throw new DmSdkRuntimeException("dm sdk config iamMasterUrl is blank!");
        }
    }

    /**
     * 保存配置并设置各服务的连接参数
     *
     * @param dmClientConfig 用户配置
     */
    public static synchronized void initDMCache(DMClientConfig dmClientConfig) {
        DMService.setDmMasterHost(getDmBaseUrl(dmClientConfig));
        DMService.setProjectId(dmClientConfig.getProjectId());
        DMService.setSysEnv(dmClientConfig.getSysEnv());
        // A blank string in the config falls back to the system setting, which defaults to empty.
        DMService.setStaticRuleOffSwitches(StringUtils.defaultIfBlank(dmClientConfig.getStaticRuleSwitches(),
                CommonUtils.getSystemPropertyOrEnvVar(Constant.STATIC_RULE_OFF_SWITCHES, "")));
        // The global switch is an OR: true in the config or "true" in the setting turns it on, and
        // any other text counts as false.
        DMService.setGlobalStaticRuleSwitches(dmClientConfig.isGlobalStaticRuleSwitches() || Boolean.parseBoolean(
                CommonUtils.getSystemPropertyOrEnvVar(Constant.GLOBAL_STATIC_RULE_SWITCHES, Constant.DEFAULT_FALSE)));
        DMService.setCustomRegularRule(StringUtils.defaultIfBlank(dmClientConfig.getCustomRegularRule(),
                CommonUtils.getSystemPropertyOrEnvVar(Constant.CUSTOM_REGULAR_RULE, "")));
        DMService.setCustomFieldRule(StringUtils.defaultIfBlank(dmClientConfig.getCustomFieldRule(),
                CommonUtils.getSystemPropertyOrEnvVar(Constant.CUSTOM_FIELD_RULE, "")));

        DMIAMService.setIamMasterHost(getIamMasterUrl(dmClientConfig));
        DMIAMService.setIamAccount(dmClientConfig.getIamAccount());
        DMIAMService.setIamSecret(dmClientConfig.getIamSecret());
        DMIAMService.setProjectId(dmClientConfig.getProjectId());
        DMIAMService.setEnterpriseId(dmClientConfig.getEnterpriseId());
        DMIAMService.setSysEnv(dmClientConfig.getSysEnv());
        DMIAMService.setEnv(dmClientConfig.getEnv());

        // Clearing the cache drops strategies fetched under the previous settings; they are
        // fetched again on next use.
        STRATEGY_CACHE.clear();
        // Assigned after the service settings and the clear, so on first init getStrategyCache
        // cannot pass its null check before the connections are configured.
        config = dmClientConfig;
        // POOL_SHUTDOWN is checked only here, so setting it later does not stop a refresh that is
        // already scheduled.
        if (!isRefreshScheduled && !POOL_SHUTDOWN) {
            // The first refresh runs 5 minutes after scheduling, and each later one runs 5 minutes
            // after the previous run ends.
            STRATEGY_THREAD_POOL.scheduleWithFixedDelay(DMCacheUtils::refreshStrategies, REFRESH_MINUTES,
                    REFRESH_MINUTES, TimeUnit.MINUTES);
            isRefreshScheduled = true;
        }
    }

    /**
     * 取脱敏策略，缓存中没有时向脱敏服务获取。策略ID为空时使用配置的默认策略。
     *
     * @param strategyId 策略ID
     * @return 脱敏策略
     * @throws DmSdkRuntimeException 未初始化、无策略ID或取不到策略
     */
    public static DataMaskStrategy getStrategyCache(String strategyId) throws DmSdkRuntimeException {
        if (config == null) {
            throw new DmSdkRuntimeException("dm sdk is not init cache!");
        }
        // For example, a blank or null id with default "s1" looks up "s1"; if neither is set, the
        // call fails.
        String key = StringUtils.isBlank(strategyId) ? config.getDefaultStrategyId() : strategyId;
        if (StringUtils.isBlank(key)) {
            throw new DmSdkRuntimeException("dm sdk strategy id is blank!");
        }
        DataMaskStrategy strategy = STRATEGY_CACHE.get(key);
        if (strategy != null) {
            return strategy;
        }
        // Concurrent misses for one key may each fetch, and the later put wins. A null result is
        // not cached, so the next call tries again.
        strategy = DMService.getDMStrategyByStrategyId(key);
        if (strategy == null) {
            throw new DmSdkRuntimeException("dm sdk get " + key + " strategy is failed!");
        }
        STRATEGY_CACHE.put(key, strategy);
        return strategy;
    }

    private static void refreshStrategies() {
        // Iteration over the ConcurrentHashMap key view tolerates concurrent puts and clears, and
        // only keys already cached are refreshed.
        for (String strategyId : STRATEGY_CACHE.keySet()) {
            try {
                DataMaskStrategy strategy = DMService.getDMStrategyByStrategyId(strategyId);
                // A null fetch keeps the previous strategy instead of evicting it.
                if (strategy != null) {
                    STRATEGY_CACHE.put(strategyId, strategy);
                }
            } catch (Exception exception) {
                // Catching per key lets the other keys still refresh, and keeps the exception from
                // reaching the executor, which would suppress all later runs of a fixed-delay
                // task.
                LOGGER.error("refresh strategy " + strategyId + " error", exception);
            }
        }
    }

    /**
     * 日志脱敏实例
     *
     * @param strategyId 策略ID
     * @return 日志脱敏实例
     */
    public static IDataMask<TextIdentify, String> getLogInstance(String strategyId) {
        return DataMaskFactory.getLogInstance(strategyId);
    }

    /**
     * 逃生开关：开启时不做识别和脱敏，原样返回
     *
     * @return 是否开启
     */
    public static boolean isEscape() {
        // Reads the volatile field once, so the null check and the switch read use the same
        // config.
        DMClientConfig current = config;
        return current != null && current.isEscapeSwitch();
    }

    public static DMClientConfig getConfig() {
        return config;
    }

    public static boolean isIgnoreCertificate() {
        return config != null && config.isIgnoreCertificate();
    }

    public static boolean isImportCertificate() {
        return config != null && config.isImportCertificate();
    }

    /**
     * The config value is used unless it is blank; otherwise the DM_SDK_DM_MASTER_URL setting is
     * used, or empty if that is absent too.
     */
    private static String getDmBaseUrl(DMClientConfig dmClientConfig) {
        return StringUtils.defaultIfBlank(dmClientConfig.getDMBaseUrl(),
                CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_DM_MASTER_URL, ""));
    }

    private static String getIamMasterUrl(DMClientConfig dmClientConfig) {
        return StringUtils.defaultIfBlank(dmClientConfig.getIamMasterUrl(),
                CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_IAM_MASTER_URL, ""));
    }
}
