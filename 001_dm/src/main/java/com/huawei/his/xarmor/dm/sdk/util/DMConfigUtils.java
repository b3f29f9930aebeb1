package com.huawei.his.xarmor.dm.sdk.util;

import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取类路径下 dm.properties 的配置
 */
public class DMConfigUtils {
    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(DMConfigUtils.class);

    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream inputStream = DMConfigUtils.class.getClassLoader().getResourceAsStream("dm.properties")) {
            if (inputStream != null) {
                PROPERTIES.load(inputStream);
            }
        } catch (IOException exception) {
            LOGGER.error("load dm.properties failed", exception);
        }
    }

    private DMConfigUtils() {
    }

    /**
     * 返回配置项，不存在时为 null
     *
     * @param paramName 配置项名称
     * @return value
     */
    public static String getCfgParamValue(String paramName) {
        return PROPERTIES.getProperty(paramName);
    }
}
