package com.huawei.springframework.security.web.util;

/**
 * log utils
 */
public final class LogUtils {
    private LogUtils() {
    }

    /**
     * clean '\r','\n' to avoid forged lines in the log
     *
     * @param message input for replace
     * @return replace result
     */
    public static String cleanLog(String message) {
        return message != null ? message.replace('\n', '_').replace('\r', '_') : "";
    }
}
