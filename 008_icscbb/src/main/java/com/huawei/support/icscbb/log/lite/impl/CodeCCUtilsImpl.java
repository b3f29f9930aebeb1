package com.huawei.support.icscbb.log.lite.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.LogUtilAdpter;
import com.huawei.support.icscbb.log.lite.adapter.LogUtilAdpter.LogLevel;

import java.text.MessageFormat;

import org.slf4j.Logger;

/**
 * 若日志需打印参数, 仅对int,long,String等参数打印有效, 如自定义对象需要先进行个性化toString
 *
 * 代码日志工具类
 *
 */
public class CodeCCUtilsImpl implements CodeCCUtils {
    /**
     * error日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     * @param t
     *            异常
     */
    @Override
    public void errorLog(Logger logger, String msg, Throwable t) {
        // With (logger, text, exception), Java prefers this fixed-arity overload over the varargs
        // one. The text is then logged as given, with braces and quotes not interpreted.
        LogUtilAdpter.log(LogLevel.ERROR, logger, msg, t);
    }

    /**
     * error日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param parameters
     *            格式化参数
     */
    @Override
    public void errorLog(Logger logger, String format, Object... parameters) {
        // MessageFormat builds the message here before the adapter sees the level, so the work is
        // done whether or not the line is written. Single quotes are escapes ("it''s {0}" with "x"
        // gives "it's x"), and an unbalanced brace throws IllegalArgumentException instead of
        // logging.
        LogUtilAdpter.log(LogLevel.ERROR, logger, MessageFormat.format(format, parameters), null);
    }

    /**
     * error日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param t
     *            异常
     * @param parameters
     *            格式化参数
     */
    @Override
    public void errorLog(Logger logger, String format, Throwable t, Object... parameters) {
        // The Throwable travels apart from parameters, so an exception is never used up as a {n}
        // argument. With an English default locale, "took {0} ms" with 12345 gives "took 12,345
        // ms". Other objects print through toString, as the class comment requires.
        LogUtilAdpter.log(LogLevel.ERROR, logger, MessageFormat.format(format, parameters), t);
    }

    /**
     * error日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     */
    @Override
    public void errorLog(Logger logger, String msg) {
        // There is no formatting step, so text containing literal braces or apostrophes arrives
        // unchanged.
        LogUtilAdpter.log(LogLevel.ERROR, logger, msg, null);
    }

    /**
     * warn日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param parameters
     *            格式化参数
     */
    @Override
    public void warnLog(Logger logger, String format, Object... parameters) {
        // An empty parameters array still goes through MessageFormat. "don''t" becomes "don't",
        // and a "{0}" with nothing to fill stays "{0}".
        LogUtilAdpter.log(LogLevel.WARN, logger, MessageFormat.format(format, parameters), null);
    }

    /**
     * warn日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param t
     *            异常
     * @param parameters
     *            格式化参数
     */
    @Override
    public void warnLog(Logger logger, String format, Throwable t, Object... parameters) {
        LogUtilAdpter.log(LogLevel.WARN, logger, MessageFormat.format(format, parameters), t);
    }

    /**
     * warn日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     * @param t
     *            异常
     */
    @Override
    public void warnLog(Logger logger, String msg, Throwable t) {
        LogUtilAdpter.log(LogLevel.WARN, logger, msg, t);
    }

    /**
     * warn日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     */
    @Override
    public void warnLog(Logger logger, String msg) {
        LogUtilAdpter.log(LogLevel.WARN, logger, msg, null);
    }

    /**
     * debug日志, 不带堆栈
     *
     * @param slf4jLogger
     *            日志类
     * @param msg
     *            日志信息
     */
    @Override
    public void debugLog(Logger slf4jLogger, String msg) {
        LogUtilAdpter.log(LogLevel.DEBUG, slf4jLogger, msg, null);
    }

    /**
     * debug日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param parameters
     *            格式化参数
     */
    @Override
    public void debugLog(Logger logger, String format, Object... parameters) {
        // Formatting costs the same for DEBUG as for ERROR, so expensive arguments should be built
        // only when needed by the caller.
        LogUtilAdpter.log(LogLevel.DEBUG, logger, MessageFormat.format(format, parameters), null);
    }

    /**
     * debug日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     * @param t
     *            异常
     */
    @Override
    public void debugLog(Logger logger, String msg, Throwable t) {
        LogUtilAdpter.log(LogLevel.DEBUG, logger, msg, t);
    }

    /**
     * debug日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param t
     *            异常
     * @param parameters
     *            格式化参数
     */
    @Override
    public void debugLog(Logger logger, String format, Throwable t, Object... parameters) {
        LogUtilAdpter.log(LogLevel.DEBUG, logger, MessageFormat.format(format, parameters), t);
    }

    /**
     * info日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param parameters
     *            格式化参数
     */
    @Override
    public void infoLog(Logger logger, String format, Object... parameters) {
        LogUtilAdpter.log(LogLevel.INFO, logger, MessageFormat.format(format, parameters), null);
    }

    /**
     * info日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     */
    @Override
    public void infoLog(Logger logger, String msg) {
        LogUtilAdpter.log(LogLevel.INFO, logger, msg, null);
    }

    /**
     * info日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param t
     *            异常
     * @param parameters
     *            格式化参数
     */
    @Override
    public void infoLog(Logger logger, String format, Throwable t, Object... parameters) {
        LogUtilAdpter.log(LogLevel.INFO, logger, MessageFormat.format(format, parameters), t);
    }

    /**
     * info日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     * @param t
     *            异常
     */
    @Override
    public void infoLog(Logger logger, String msg, Throwable t) {
        LogUtilAdpter.log(LogLevel.INFO, logger, msg, t);
    }

    /**
     * error日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param parameters
     *            格式化参数
     */
    @Override
    public void errorLog(CommonLogger logger, String format, Object... parameters) {
        // getLogger() runs before the adapter is reached, so a null CommonLogger throws
        // NullPointerException here and nothing is logged.
        LogUtilAdpter.log(LogLevel.ERROR, logger.getLogger(), MessageFormat.format(format, parameters), null);
    }

    /**
     * error日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     * @param t
     *            异常
     */
    @Override
    public void errorLog(CommonLogger logger, String msg, Throwable t) {
        LogUtilAdpter.log(LogLevel.ERROR, logger.getLogger(), msg, t);
    }

    /**
     * error日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     */
    @Override
    public void errorLog(CommonLogger logger, String msg) {
        LogUtilAdpter.log(LogLevel.ERROR, logger.getLogger(), msg, null);
    }

    /**
     * error日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param t
     *            异常
     * @param parameters
     *            格式化参数
     */
    @Override
    public void errorLog(CommonLogger logger, String format, Throwable t, Object... parameters) {
        // The exception is passed separately from the format arguments, so it is never consumed by
        // a {n} placeholder.
        LogUtilAdpter.log(LogLevel.ERROR, logger.getLogger(), MessageFormat.format(format, parameters), t);
    }

    /**
     * warn日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     */
    @Override
    public void warnLog(CommonLogger logger, String msg) {
        LogUtilAdpter.log(LogLevel.WARN, logger.getLogger(), msg, null);
    }

    /**
     * warn日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     * @param t
     *            异常
     */
    @Override
    public void warnLog(CommonLogger logger, String msg, Throwable t) {
        LogUtilAdpter.log(LogLevel.WARN, logger.getLogger(), msg, t);
    }

    /**
     * warn日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param parameters
     *            格式化参数
     */
    @Override
    public void warnLog(CommonLogger logger, String format, Object... parameters) {
        LogUtilAdpter.log(LogLevel.WARN, logger.getLogger(), MessageFormat.format(format, parameters), null);
    }

    /**
     * warn日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param t
     *            异常
     * @param parameters
     *            格式化参数
     */
    @Override
    public void warnLog(CommonLogger logger, String format, Throwable t, Object... parameters) {
        LogUtilAdpter.log(LogLevel.WARN, logger.getLogger(), MessageFormat.format(format, parameters), t);
    }

    /**
     * debug日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     */
    @Override
    public void debugLog(CommonLogger logger, String msg) {
        LogUtilAdpter.log(LogLevel.DEBUG, logger.getLogger(), msg, null);
    }

    /**
     * debug日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param parameters
     *            格式化参数
     */
    @Override
    public void debugLog(CommonLogger logger, String format, Object... parameters) {
        LogUtilAdpter.log(LogLevel.DEBUG, logger.getLogger(), MessageFormat.format(format, parameters), null);
    }

    /**
     * debug日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     * @param t
     *            异常
     */
    @Override
    public void debugLog(CommonLogger logger, String msg, Throwable t) {
        LogUtilAdpter.log(LogLevel.DEBUG, logger.getLogger(), msg, t);
    }

    /**
     * debug日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param t
     *            异常
     * @param parameters
     *            格式化参数
     */
    @Override
    public void debugLog(CommonLogger logger, String format, Throwable t, Object... parameters) {
        LogUtilAdpter.log(LogLevel.DEBUG, logger.getLogger(), MessageFormat.format(format, parameters), t);
    }

    /**
     * info日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     */
    @Override
    public void infoLog(CommonLogger logger, String msg) {
        LogUtilAdpter.log(LogLevel.INFO, logger.getLogger(), msg, null);
    }

    /**
     * info日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param parameters
     *            格式化参数
     */
    @Override
    public void infoLog(CommonLogger logger, String format, Object... parameters) {
        LogUtilAdpter.log(LogLevel.INFO, logger.getLogger(), MessageFormat.format(format, parameters), null);
    }

    /**
     * info日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     * @param t
     *            异常
     */
    @Override
    public void infoLog(CommonLogger logger, String msg, Throwable t) {
        LogUtilAdpter.log(LogLevel.INFO, logger.getLogger(), msg, t);
    }

    /**
     * info日志, 带堆栈
     *
     * @param logger
     *            日志类
     * @param format
     *            日志信息
     * @param t
     *            异常
     * @param parameters
     *            格式化参数
     */
    @Override
    public void infoLog(CommonLogger logger, String format, Throwable t, Object... parameters) {
        LogUtilAdpter.log(LogLevel.INFO, logger.getLogger(), MessageFormat.format(format, parameters), t);
    }

}
