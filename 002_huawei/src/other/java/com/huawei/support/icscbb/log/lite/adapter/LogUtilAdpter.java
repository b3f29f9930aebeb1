/*
 * Sanitizes and writes log messages through one static entry point. log first cleans the message
 * with clearLogForging, unwraps one level of cause, and either writes only the message at error
 * level for a fixed set of exception types or passes it to logSwitch. logSwitch prefixes the
 * message with a caller line number and routes it by level. clearTrustViolation separately
 * HTML-escapes text. The class keeps no mutable state.
 */
package com.huawei.support.icscbb.log.lite.adapter;

import com.huawei.support.icscbb.log.common.util.MethodStackUtils;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import javax.naming.InsufficientResourcesException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;

/**
 * 日志相关的公共方法，用于日志的统一管理
 */
public class LogUtilAdpter {
    // 当前方法所在对象和行号栈深
    private static final int CURRENT_METHOD_DEEP = 5;

    /**
     * Messages longer than this are replaced by a fixed notice rather than truncated, so none of
     * their content is logged.
     */
    private static final int MAX_MSG_LEN = 100000; //日志内容最大长度 用于全局检查

    /**
     * 日志统一输出入口
     *
     * @param level 日志级别
     * @param gol   记录日志的类
     * @param msg   日志内容
     * @param exec  异常信息栈
     */
    public static void log(LogLevel level, Logger gol, String msg, Throwable exec) {
        // A null logger makes the call a silent no-op.
        if (null != gol) {
            // gsm 日志内容
            String gsm = LogUtilAdpter.clearLogForging(msg);
            // Without an exception, the requested level is always honoured.
            if (exec == null) {
                logSwitch(level, gol, gsm, null);
                return;
            }

            // stacktraceinfo 异常栈信息
            Throwable stacktraceinfo = exec.getCause();
            // Only one level is unwrapped, and the cause's type decides the branch. For example, a
            // RuntimeException wrapping an SQLException is logged as message only, and the outer
            // stack trace is not printed.
            if (stacktraceinfo != null) {
                exec = stacktraceinfo;
            }
            // 如果指定异常则只打印异常消息，屏蔽堆栈信息
            if (exec instanceof FileNotFoundException) {
                // These branches ignore the requested level, log at error, print no stack trace
                // and add no line prefix.
                gol.error(gsm);
            } else if (exec instanceof MissingResourceException) {
                gol.error(gsm);
            } else if (exec instanceof JarException) {
                gol.error(gsm);
            } else if (exec instanceof NotOwnerException) {
                gol.error(gsm);
            } else if (exec instanceof ConcurrentModificationException) {
                gol.error(gsm);
            } else if (exec instanceof BindException) {
                gol.error(gsm);
            } else if (exec instanceof InsufficientResourcesException) {
                gol.error(gsm);
            } else if (exec instanceof OutOfMemoryError) {
                gol.error(gsm);
            } else if (exec instanceof SQLException) {
                gol.error(gsm);
            } else if (exec instanceof StackOverflowError) {
                gol.error(gsm);
            } else {
                logSwitch(level, gol, gsm, exec);
            }
        }
    }

    /**
     * 日志级别判断
     */
    private static void logSwitch(LogLevel level, Logger gol, String gsm, Throwable exec) {
        // 当前代码行号
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(CURRENT_METHOD_DEEP);
        // 拼接行号
        gsm = "[line:" + lineNumber + "]-" + gsm;
        // The line number is read at a fixed stack depth that assumes the caller reaches this
        // method through log, so adding an intermediate frame shifts it. SLF4J treats the trailing
        // Throwable after the single placeholder as the exception and prints its stack trace; a
        // null one is ignored.
        switch (level) {
            case DEBUG:
                gol.debug("{}", gsm, exec);
                break;
            case WARN:
                gol.warn("{}", gsm, exec);
                break;
            case ERROR:
                gol.error("{}", gsm, exec);
                break;
            case INFO:
                gol.info("{}", gsm, exec);
                break;
            // The four constants are all handled above, so this branch only catches constants
            // added later, sending them to info.
            default:
                gol.info("{}", gsm, exec);
                break;
        }
    }

    /**
     * 信任边界非校验漏洞修改点(将部分敏感字符进行转义)
     *
     * @param message 入参
     * @return 转义后的字符串
     */
    public static String clearTrustViolation(String message) {
        // Null, empty or whitespace-only input is returned unchanged.
        if (StringUtils.isBlank(message)) {
            return message;
        }
        // For example, "<a>" becomes "&lt;a&gt;".
        return StringEscapeUtils.escapeHtml4(message);
    }

    /**
     * 日志内容统一修改点 用于解决log forging日志伪造问题
     *
     * @param message 日志内容
     * @return 校验结果
     */
    public static String clearLogForging(String message) {
        // Blank input, including null, is returned as is.
        if (StringUtils.isBlank(message)) {
            return message;
        }
        // The length is checked before any replacement, so an oversized message is never scanned.
        if (message.length() > MAX_MSG_LEN) {
            return "the length of msg is greatter than " + MAX_MSG_LEN;
        }
        // '\r\n' '%0d%0a' 'tab' '%09'
        // '%0b' '\v' '%0B'
        // 'feed' '%0c' '%0C'
        // 'backspace' ' %08' ' %7f' ' %7F'
        return message.replace('\n', '_')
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

    /**
     * These values select the logger method in logSwitch.
     */
    public enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
