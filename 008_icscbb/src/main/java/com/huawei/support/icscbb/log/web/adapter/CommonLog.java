/*
 * Wraps one SLF4J logger per class and forwards debug, info, warn and error calls to LoggerUtils.
 * Messages with arguments are formatted here with MessageFormat, so LoggerUtils always receives
 * finished text, paired either with an empty argument array or with a throwable.
 */
package com.huawei.support.icscbb.log.web.adapter;

import com.huawei.support.cbb.util.security.LoggerUtils;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger delegating to LoggerUtils
 */
public class CommonLog {
    private final Logger LOGGER;

    /**
     * Package-private, so callers outside this package get instances through CommonLogFactory.
     */
    CommonLog(Class<?> clazz) {
        LOGGER = LoggerFactory.getLogger(clazz);
    }

    public void debug(String message) {
        // An Object array cannot match a Throwable parameter, so this call reaches LoggerUtils'
        // array-taking overload with no arguments.
        LoggerUtils.debugLog(LOGGER, message, new Object[] {});
    }

    /**
     * Java tries fixed-arity overloads first, so debug("m", ex) resolves here and not to the
     * varargs debug. The exception is therefore passed as a throwable, not as a format argument.
     */
    public void debug(String message, Throwable throwable) {
        LoggerUtils.debugLog(LOGGER, message, throwable);
    }

    public void debug(String message, Object... objects) {
        // The pattern is formatted before logging: "id={0}" with 7 gives "id=7". Only the finished
        // text reaches LoggerUtils.
        LoggerUtils.debugLog(LOGGER, MessageFormat.format(message, objects), new Object[] {});
    }

    public void debug(String message, Throwable throwable, Object... objects) {
        LoggerUtils.debugLog(LOGGER, MessageFormat.format(message, objects), throwable);
    }

    public void info(String message) {
        LoggerUtils.infoLog(LOGGER, message, new Object[] {});
    }

    public void info(String message, Throwable throwable) {
        LoggerUtils.infoLog(LOGGER, message, throwable);
    }

    public void info(String message, Object... objects) {
        LoggerUtils.infoLog(LOGGER, MessageFormat.format(message, objects), new Object[] {});
    }

    public void info(String message, Throwable throwable, Object... objects) {
        LoggerUtils.infoLog(LOGGER, MessageFormat.format(message, objects), throwable);
    }

    public void warn(String message) {
        LoggerUtils.warnLog(LOGGER, message, new Object[] {});
    }

    public void warn(String message, Throwable throwable) {
        LoggerUtils.warnLog(LOGGER, message, throwable);
    }

    public void warn(String message, Object... objects) {
        LoggerUtils.warnLog(LOGGER, MessageFormat.format(message, objects), new Object[] {});
    }

    public void warn(String message, Throwable throwable, Object... objects) {
        LoggerUtils.warnLog(LOGGER, MessageFormat.format(message, objects), throwable);
    }

    public void error(String message) {
        LoggerUtils.errorLog(LOGGER, message, new Object[] {});
    }

    public void error(String message, Throwable throwable) {
        LoggerUtils.errorLog(LOGGER, message, throwable);
    }

    public void error(String message, Object... objects) {
        LoggerUtils.errorLog(LOGGER, MessageFormat.format(message, objects), new Object[] {});
    }

    /**
     * Formats with the arguments, then logs the result with the throwable. The throwable itself
     * never fills a placeholder.
     */
    public void error(String message, Throwable throwable, Object... objects) {
        LoggerUtils.errorLog(LOGGER, MessageFormat.format(message, objects), throwable);
    }
}
