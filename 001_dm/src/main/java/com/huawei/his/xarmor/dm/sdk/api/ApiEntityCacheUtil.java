/*
 * Holds one process-wide ApiEntity and one default DataMaskStrategy in static fields and offers
 * static accessors over them. setApiEntity stores the entity and then fills in derived values on
 * it: the upload and default-strategy intervals for its environment, the SDK version read through
 * ConfigUtil, and the local host address. Every getter except getDefaultStrategy reads through
 * apiEntity, so setApiEntity must run first. The fields are plain statics with no synchronization.
 */
package com.huawei.his.xarmor.dm.sdk.api;

import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;

import java.net.InetAddress;
import java.net.UnknownHostException;

@Deprecated
public class ApiEntityCacheUtil {

    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(ApiEntityCacheUtil.class);

    /**
     * 默认策略信息
     */
    public static DataMaskStrategy getDefaultStrategy() {return defaultStrategy;}

    /**
     * 默认策略信息
     */
    public static void setDefaultStrategy(DataMaskStrategy defaultStrategy) {ApiEntityCacheUtil.defaultStrategy = defaultStrategy;}

    /**
     * 默认策略信息
     */
    private static DataMaskStrategy defaultStrategy = null;
    /**
     * 接口实体
     */
    private static ApiEntity apiEntity = null;

    /**
     * 得到返回对象
     *
     * @return ApiEntity
     */
    public static ApiEntity getApiEntity() {
        return apiEntity;
    }

    /**
     * 设置接口实体
     *
     * @param apiEntity 接口实体Model
     */
    public static void setApiEntity(ApiEntity apiEntity) {
        // The entity is stored before the helpers run because each helper reads and changes the
        // static field, not the parameter. If the environment check throws, the entity stays
        // stored but has no SDK version or client IP.
        ApiEntityCacheUtil.apiEntity = apiEntity;
        setEnvironmentbyType();
        setSdkVersion();
        setLocalIp();
    }

    /**
     * 初始化本机的IP地址
     */
    private static void setLocalIp() {
        String localIp = "";
        try {
            InetAddress address = InetAddress.getLocalHost();
            localIp = address.getHostAddress();
        } catch (UnknownHostException e) {
            // If the host cannot be resolved, the error is logged and clientIP is set to the empty
            // string instead of failing setup.
            LOGGER.error("error : {}", e);
        }
        apiEntity.setClientIP(localIp);
    }

    /**
     * 得到Environments
     *
     * @return Env
     */
    public static String getEnv() {
        // Throws NullPointerException if no entity has been cached yet, and the same holds for the
        // other entity getters below.
        return apiEntity.getEnv();
    }

    /**
     * 初始化sdkversion
     */
    private static void setSdkVersion() {
        // This is null when dm.properties has no dmSdk.version key, because ConfigUtil swallows
        // the failed lookup.
        apiEntity.setSdkVersion(ConfigUtil.getCfgParamValue("dmSdk.version"));
    }

    /**
     * 连接方式
     */
    private static void setEnvironmentbyType() {
        // The environment must be set on the entity before it is cached. A null value, or anything
        // other than the four exact lowercase names, aborts with DmSdkRuntimeException.
        if (apiEntity.getEnv() == null) {
            LOGGER.error("========the env type is null");
            throw new DmSdkRuntimeException("the env type is null ");
        }
        if ("dev".equals(apiEntity.getEnv())) {
            // Intervals are in milliseconds. dev uploads statistics every 60000 ms (one minute),
            // sit and beta every 180000, and pro every 600000. The default strategy interval is
            // 300000 in all four.
            apiEntity.setUploadDataMaskStatisticTime(1 * 60 * 1000L);
            apiEntity.setDefaultStrategyTime(5 * 60 * 1000L);
            DmSdkIAMAuth.setApiEnvForDev(apiEntity);
        } else if ("sit".equals(apiEntity.getEnv())) {
            apiEntity.setUploadDataMaskStatisticTime(3 * 60 * 1000L);
            apiEntity.setDefaultStrategyTime(5 * 60 * 1000L);
            DmSdkIAMAuth.setApiEnvForSit(apiEntity);
        } else if ("beta".equals(apiEntity.getEnv())) {
            apiEntity.setUploadDataMaskStatisticTime(3 * 60 * 1000L);
            apiEntity.setDefaultStrategyTime(5 * 60 * 1000L);
            DmSdkIAMAuth.setApiEnvForBeta(apiEntity);
        } else if ("pro".equals(apiEntity.getEnv())) {
            apiEntity.setUploadDataMaskStatisticTime(10 * 60 * 1000L);
            apiEntity.setDefaultStrategyTime(5 * 60 * 1000L);
            DmSdkIAMAuth.setApiEnvForPro(apiEntity);
        } else {
            LOGGER.error("========the env type is wrong");
            throw new DmSdkRuntimeException("the env type is wrong ");
        }
    }


    /**
     * 得到AppId
     *
     * @return AppId
     */
    public static String getAppId() {
        return apiEntity.getAppId();
    }

    /**
     * 得到Credential
     *
     * @return Credential
     */
    public static String getCredential() {
        return apiEntity.getCredential();
    }

    /**
     * 得到NetType
     *
     * @return NetType
     */
    public static int getNetType() {
        return apiEntity.getNetType();
    }

    /**
     * 得到iamAccount
     *
     * @return iamAccount
     */
    public static String getIamAccount() {
        return apiEntity.getIamAccount();
    }

    /**
     * 得到iamSecret
     *
     * @return iamSecret
     */
    public static String getIamSecret() {
        return apiEntity.getIamSecret();
    }

    /**
     * 得到SDKVersion
     *
     * @return SDKVersion
     */
    public static String getSdkVersion() {
        return apiEntity.getSdkVersion();
    }
}
