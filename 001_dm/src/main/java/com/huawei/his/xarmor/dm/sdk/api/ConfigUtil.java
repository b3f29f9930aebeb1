/*
 * Looks up string values by key from the "dm" resource bundle, which is loaded once when the class
 * initializes.
 */
package com.huawei.his.xarmor.dm.sdk.api;

import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;

import java.util.ResourceBundle;

/**
 * 加载dm.properties的配置
 */
@Deprecated
public class ConfigUtil {

    /**
     * 资源文件 名称
     */
    public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("dm");
    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(ConfigUtil.class);

    /**
     * 返回配置项
     *
     * @param paramName 配置项名称
     * @return value
     */
    public static String getCfgParamValue(String paramName) {
        String value = null;
        try {
            // A missing key throws MissingResourceException, which is logged at info level, so the
            // method returns null instead.
            value = RESOURCE_BUNDLE.getString(paramName);
        } catch (Exception ex) {
            LOGGER.info(ex.getMessage(), ex);
        }
        return value;
    }
}
