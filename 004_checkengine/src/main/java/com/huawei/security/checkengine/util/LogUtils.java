package com.huawei.security.checkengine.util;

/**
 * log utils
 */
public final class LogUtils {
    private LogUtils() {
    }

    /**
     * clean exist '\r','\n' to avoid dirty data in log, not for other process
     *
     * @param message input for replace
     * @return replace result
     */
    public static String cleanLog(String message) {
        return message != null ? message.replace('\n', '_').replace('\r', '_') : "";
    }
}
