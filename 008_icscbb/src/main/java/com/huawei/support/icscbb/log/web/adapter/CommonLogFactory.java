/*
 * Creates CommonLog wrappers. Each call returns a new one for the given class.
 */
package com.huawei.support.icscbb.log.web.adapter;

/**
 * Factory for CommonLog
 */
public class CommonLogFactory {
    private CommonLogFactory() {
    }

    public static CommonLog getLogger(Class<?> clazz) {
        return new CommonLog(clazz);
    }
}
