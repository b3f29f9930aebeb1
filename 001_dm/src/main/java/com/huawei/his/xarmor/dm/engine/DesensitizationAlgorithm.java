package com.huawei.his.xarmor.dm.engine;

/**
 * @description 脱敏引擎算法
 **/
public interface DesensitizationAlgorithm<T, R, P extends Config> {

    /**
     * 脱敏
     *
     * @param tValue 值
     * @param config 参数
     */
    R desensitize(T tValue, P config);

    String verifyConfig(P config);


    /**
     * DesensitizationEngine uses the runtime class of this config to parse JSON configs.
     */
    P configTemplate();
}
