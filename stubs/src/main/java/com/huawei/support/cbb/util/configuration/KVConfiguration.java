// Stand-in for the company's cbb key-value configuration center client: reads JVM system properties.
package com.huawei.support.cbb.util.configuration;

public final class KVConfiguration {
    private KVConfiguration() {
    }

    public static String getValue(String key) {
        return key == null ? null : System.getProperty(key);
    }
}
