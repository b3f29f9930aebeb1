/*
 * Holds one SLF4J Logger, created for the given class at construction, and hands it out unchanged.
 */
package com.huawei.support.icscbb.log.lite.adapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonLogger {
    private final Logger logger;

    CommonLogger(Class<?> clazz) {
        logger = LoggerFactory.getLogger(clazz);
    }

    public Logger getLogger() {
        return logger;
    }
}
