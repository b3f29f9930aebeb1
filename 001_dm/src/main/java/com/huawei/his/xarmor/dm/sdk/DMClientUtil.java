/*
 * Starts the SDK once and then hands out the client. init checks the config, fills the cache
 * through DMCacheUtils and logs a start-up banner, and creatDMClient refuses to return a client
 * until init has succeeded. One static flag records that state for the whole JVM. stopThreadPool
 * stops the SDK's background pools.
 */
package com.huawei.his.xarmor.dm.sdk;

import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;
import com.huawei.his.xarmor.dm.sdk.service.LogService;
import com.huawei.his.xarmor.dm.sdk.util.DMCacheUtils;
import com.huawei.his.xarmor.dm.sdk.util.DMConfigUtils;

public class DMClientUtil {

    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(DMClientUtil.class);

    /**
     * Set to true only after verifyDMEntity and initDMCache both return without error.
     */
    private static boolean isInitDMCache = false;

    private DMClientUtil() {

    }

    /**
     * 初始化缓存信息
     *
     * @param dmClientConfig 配置参数
     */
    public static void init(DMClientConfig dmClientConfig) {
        // After a successful init, any later call returns here at once, even with a different
        // config, so the first config stays in effect.
        if (isInitDMCache) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        try {
            DMCacheUtils.verifyDMEntity(dmClientConfig);

            builder.append("\n")
                .append("==================== [dm-sdk] init starting ====================")
                .append("\n")
                .append("GlobalMask \t===> ")
                .append(DMClientConfig.isGlobalMask())
                .append("\n")
                .append("SysEnv \t\t===> ")
                .append(dmClientConfig.getSysEnv())
                .append("\n")
                .append("Env \t\t===> ")
                .append(dmClientConfig.getEnv())
                .append("\n");

            DMCacheUtils.initDMCache(dmClientConfig);
        } catch (Exception ex) {
            // A failure in either verifyDMEntity or initDMCache lands here. The flag stays false,
            // so init can be called again with a corrected config.
            throw new DmSdkRuntimeException("dm sdk init cache is failed! \r\n Caused by: " + ex.getMessage(), ex);
        }
        isInitDMCache = true;

        // This line runs only after the cache has been built, so a failed init never logs a
        // banner.
        builder.append("Version \t===> ")
            .append(DMConfigUtils.getCfgParamValue("DM_SDK_VERSION"))
            .append("\n");
        builder.append("===================== [dm-sdk] init finish =====================")
            .append("\n");
        LOGGER.info(builder.toString());
    }

    /**
     * 创建客户端
     */
    public static DMClient creatDMClient() {
        // Guards the client so it is only handed out after init has completed without error.
        if (!isInitDMCache) {
            throw new DmSdkRuntimeException("dm sdk is not init cache!");
        }
        return DMClient.getSingleton();
    }

    public static boolean isIsInitDMCache() {
        return isInitDMCache;
    }

    /**
     * Stops four pools and sets DMCacheUtils.POOL_SHUTDOWN before the strategy pool is stopped.
     * isInitDMCache stays true, so a later call to init returns at once and does nothing.
     */
    public static void stopThreadPool() {
        DMLoggerWrapper.LOG_THREAD_POOL.shutdownNow();
        LogService.LOGGING_THREAD_POOL.shutdownNow();
        DMCacheUtils.POOL_SHUTDOWN = true;
        DMCacheUtils.STRATEGY_THREAD_POOL.shutdownNow();
    }
}
