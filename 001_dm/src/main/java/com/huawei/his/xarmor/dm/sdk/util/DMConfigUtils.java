package com.huawei.his.xarmor.dm.sdk.util;

import com.huawei.his.xarmor.dm.sdk.api.ConfigUtil;

/**
 * 读取类路径下 dm.properties 的配置
 */
public class DMConfigUtils {
    private DMConfigUtils() {
    }

    /**
     * 返回配置项，不存在时为 null
     *
     * @param paramName 配置项名称
     * @return value
     */
    public static String getCfgParamValue(String paramName) {
        return ConfigUtil.getCfgParamValue(paramName);
    }
}
