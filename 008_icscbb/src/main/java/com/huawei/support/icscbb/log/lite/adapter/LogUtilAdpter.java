/*
 * Writes log lines through a caller-supplied SLF4J Logger after stripping line-breaking and other
 * control characters, and their percent-encoded forms, from the message. For a set of resource,
 * security and fatal error types, found on the exception or its direct cause, only the cleaned
 * message is written at error level. All other cases go through logSwitch, which prefixes a line
 * number read from the call stack and logs at the requested level with the throwable attached.
 * clearTrustViolation is a separate helper that HTML-escapes text.
 */
package com.huawei.support.icscbb.log.lite.adapter;

import com.huawei.support.icscbb.log.common.util.MethodStackUtils;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import javax.naming.InsufficientResourcesException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;

public class LogUtilAdpter {
    /**
     * Stack index read by logSwitch: index 0 is Thread.getStackTrace, then getAnyMethodLineNumber,
     * logSwitch, log and log's caller, so 5 is the frame that called log's caller; adding or
     * removing a wrapper call shifts the reported line.
     */
    private static final int CURRENT_METHOD_DEEP = 5;
    
    /**
     * Messages longer than this are replaced wholesale by a fixed notice rather than truncated.
     */
    private static final int MAX_MSG_LEN = 100000;

    /**
     * 定义logger的级别枚举
     */
    public enum LogLevel {
        /**
         * 0:DEBUG, 1:INFO, 2:WARN, 3:ERROR
         */
        DEBUG, INFO, WARN, ERROR;
    }

    /**
     * A null logger makes the call a silent no-op; a null level reaches the switch in logSwitch.
     */
    public static void log(LogLevel level, Logger logger, String msg, Throwable exec) {
        if (logger == null) {
            return;
        }
        String cleanMsg = clearLogForging(msg);

        if (exec == null) {
            logSwitch(level, logger, cleanMsg, null);
            return;
        }

        // Only one level of cause is unwrapped: for an exception wrapping a SQLException, the
        // SQLException picks the branch and is the throwable logged.
        Throwable stacktraceinfo = exec.getCause();
        Throwable tempExec = exec;
        if (stacktraceinfo != null) {
            tempExec = stacktraceinfo;
        }

        // These branches ignore the requested level, the line prefix and the throwable itself,
        // writing just the cleaned message at error.
        if (tempExec instanceof FileNotFoundException) {
            logger.error(cleanMsg);
        } else if (tempExec instanceof MissingResourceException) {
            logger.error(cleanMsg);
        } else if (tempExec instanceof JarException) {
            logger.error(cleanMsg);
        } else if (tempExec instanceof SecurityException) {
            logger.error(cleanMsg);
        } else if (tempExec instanceof ConcurrentModificationException) {
            logger.error(cleanMsg);
        } else if (tempExec instanceof BindException) {
            logger.error(cleanMsg);
        } else if (tempExec instanceof InsufficientResourcesException) {
            logger.error(cleanMsg);
        } else if (tempExec instanceof OutOfMemoryError) {
            logger.error(cleanMsg);
        } else if (tempExec instanceof SQLException) {
            logger.error(cleanMsg);
        } else if (tempExec instanceof StackOverflowError) {
            logger.error(cleanMsg);
        } else {
            logSwitch(level, logger, cleanMsg, tempExec);
        }
    }
    
    private static void logSwitch(LogLevel level, Logger logger, String cleanMsg, Throwable exec) {
        // Returns -1 when the stack is shallower than the requested index, giving "[line:-1]-".
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(CURRENT_METHOD_DEEP);
        String lineMsg = "[line:" + lineNumber + "]-" + cleanMsg;
        switch (level) {
            case DEBUG:
                // With a single "{}" placeholder, SLF4J treats the trailing Throwable as the
                // exception to print with its stack trace; a null exec just logs the text.
                logger.debug("{}", lineMsg, exec);
                break;
            case WARN:
                logger.warn("{}", lineMsg, exec);
                break;
            case ERROR:
                logger.error("{}", lineMsg, exec);
                break;
            default:
                // INFO falls into default along with any level not matched above.
                logger.info("{}", lineMsg, exec);
                break;
        }
    }

    /**
     * 对入参进行HTML转义
     *
     * @param message 入参
     * @return 字符串
     */
    public static String clearTrustViolation(String message) {
        // 为空时原样返回
        if (StringUtils.isBlank(message)) {
            // Null, empty and whitespace-only input comes back as given; otherwise "<b>" becomes
            // "&lt;b&gt;".
            return message;
        }
        return StringEscapeUtils.escapeHtml4(message);
    }

    /**
     * 日志伪造漏洞：将换行、制表等控制字符及其URL编码形式替换为'_'
     *
     * @param message 入参
     * @return 字符串
     */
    public static String clearLogForging(String message) {
        // 为空时原样返回
        if (StringUtils.isBlank(message)) {
            // Whitespace-only text returns unchanged, including a lone "\n", because the blank
            // check runs before any replacement.
            return message;
        }
        // Example: a 100001-character message yields "the length of msg is greatter than 100000".
        if (message.length() > MAX_MSG_LEN) {
            return "the length of msg is greatter than " + MAX_MSG_LEN;
        }
        
        // Raw control characters and their percent-encoded forms in both cases become '_'.
        return message
                .replace('\n', '_')
                .replace('\r', '_')
                .replace("%0a", "_")
                .replace("%0d", "_")
                .replace("%0A", "_")
                .replace("%0D", "_")
                .replace("%09", "_")
                .replace('\t', '_')
                .replace("%0b", "_")
                .replace("%0B", "_")
                .replace('\013', '_')
                .replace("%0c", "_")
                .replace("%0C", "_")
                .replace('\f', '_')
                .replace("%08", "_")
                .replace('\b', '_')
                .replace("%7f", "_")
                .replace("%7F", "_");
    }
}
