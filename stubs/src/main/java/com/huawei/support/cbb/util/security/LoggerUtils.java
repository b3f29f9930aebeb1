// Stand-in for the company's cbb logging utility: formats with MessageFormat and writes through SLF4J.
package com.huawei.support.cbb.util.security;

import java.text.MessageFormat;

import org.slf4j.Logger;

public final class LoggerUtils {
    private LoggerUtils() {
    }

    public static void errorLog(Logger logger, String msg, Throwable throwable) {
        logger.error(msg, throwable);
    }

    public static void errorLog(Logger logger, String msg, Object... params) {
        logger.error(format(msg, params));
    }

    public static void errorLog(Logger logger, String msg, Throwable throwable, Object... params) {
        logger.error(format(msg, params), throwable);
    }

    public static void warnLog(Logger logger, String msg, Throwable throwable) {
        logger.warn(msg, throwable);
    }

    public static void warnLog(Logger logger, String msg, Object... params) {
        logger.warn(format(msg, params));
    }

    public static void warnLog(Logger logger, String msg, Throwable throwable, Object... params) {
        logger.warn(format(msg, params), throwable);
    }

    public static void infoLog(Logger logger, String msg, Throwable throwable) {
        logger.info(msg, throwable);
    }

    public static void infoLog(Logger logger, String msg, Object... params) {
        logger.info(format(msg, params));
    }

    public static void infoLog(Logger logger, String msg, Throwable throwable, Object... params) {
        logger.info(format(msg, params), throwable);
    }

    public static void debugLog(Logger logger, String msg, Throwable throwable) {
        logger.debug(msg, throwable);
    }

    public static void debugLog(Logger logger, String msg, Object... params) {
        logger.debug(format(msg, params));
    }

    public static void debugLog(Logger logger, String msg, Throwable throwable, Object... params) {
        logger.debug(format(msg, params), throwable);
    }

    private static String format(String msg, Object... params) {
        if (msg == null || params == null || params.length == 0) {
            return msg;
        }
        return MessageFormat.format(msg, params);
    }
}
