// Stand-in for the web-server system-configuration service: values come from JVM system properties.
package com.huawei.support.basicconfigservice.helper;

public final class SysconfigHelper {
    private SysconfigHelper() {
    }

    public static String getStringValueWithCache(String key) {
        return getStringValueWithCache(key, null);
    }

    public static String getStringValueWithCache(String key, String defaultValue) {
        return key == null ? defaultValue : System.getProperty(key, defaultValue);
    }
}
