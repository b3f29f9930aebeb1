/*
 * Resolves a configuration value by name, checking JVM system properties first, then
 * application.properties on the classpath, then the caller's default. The file is read lazily into
 * a shared static Properties under a lock. Each resolved value is written back as a system
 * property, so a later lookup of the same key returns from the first check.
 */
package com.huawei.his.xarmor.dm.sdk.exception.filter;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.StringUtils;

/**
 * 自定义配置filter-for-throwable配置文件
 *
 */
public class FilterThrowConfigUtil {
    private static final Logger log = LoggerFactory.getLogger(FilterThrowConfigUtil.class);

    /**
     * Stays null until a lookup finds application.properties; while the resource is absent, every
     * call tries the load again.
     */
    private static Properties prop = null;
    private static final Object LOCK_PROPERTIES = new Object();

    private FilterThrowConfigUtil() {
    }

    /**
     * 获取配置参数值
     *
     * @param key - key
     * @param defValue - defValue
     * @return value
     */
    public static String getStringValueByName(String key, String defValue) {
        String value = getSystemValue(key);
        if (!StringUtils.isEmpty(value)) {
            return value;
        }

        try {
            // 初始化瞬间存在并发操作，添加锁
            synchronized (LOCK_PROPERTIES) {
                if (null == prop) {
                    Resource rsApplication = new ClassPathResource("/application.properties");
                    if (rsApplication.exists()) {
                        prop = new Properties();
                        PropertiesLoaderUtils.fillProperties(prop, rsApplication);
                    }
                }
            }

            if (null != prop) {
                value = prop.getProperty(key, defValue);
            } else {
                value = defValue;
            }

            // An empty result, such as a missing file entry with an empty default, becomes the key
            // name itself.
            if (StringUtils.isEmpty(value)) {
                value = key;
            }
            System.setProperty(key, value);
        } catch (Exception e) {
            // If loading fails, the method returns the earlier null or empty system-property
            // result rather than defValue.
            log.error("getStringValueByName exception: ", e);
        }
        return value;
    }

    private static String getSystemValue(String key) {
        String value = System.getProperty(key);
        if (StringUtils.isEmpty(value)) {
            value = (String) System.getProperties().get(key);
        }
        return value;
    }

}
