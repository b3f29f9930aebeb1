/*
 * Implements the SecurityLogUtils contract on top of LogUtilAdpter. Each leveled method (error,
 * warn, info, debug) passes a level, an SLF4J logger, a message and an optional throwable to
 * LogUtilAdpter.log. Overloads that take a CommonLogger unwrap it through getLogger(), and
 * overloads that take a format and arguments build the message with MessageFormat first. The
 * securityLog methods work differently: they go through commonLog, which checks the inputs, reads
 * the calling method and line from the stack, and writes one tagged INFO entry through CodeCCUtils
 * using this class's own logger.
 */
package com.huawei.support.icscbb.log.lite.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;
import com.huawei.support.icscbb.log.common.util.MethodStackUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.log.lite.adapter.LogUtilAdpter;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * SecurityLogUtilsImpl
 **/
public class SecurityLogUtilsImpl implements SecurityLogUtils {
    /**
     * Logger for this class. Security entries and the illegal-parameter error are written here,
     * not to any logger the caller passes in.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SecurityLogUtilsImpl.class);

    /**
     * Error text logged when commonLog rejects a blank module or description. No security entry is
     * written after it.
     */
    private static final String ILLEGAL_PARAMETER = "Illegal parameter";

    // stack depth of the method that called securityLog
    private static final int INVOKE_METHOD_DEEP = 4;

    /**
     * Plain-message overloads pass null as the throwable. Java picks fixed-arity overloads before
     * varargs ones, so errorLog(logger, "text", ex) lands here and not in the Object... variant,
     * and the exception is logged as a throwable.
     */
    @Override
    public void errorLog(Logger logger, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, logger, msg, exec);
    }

    @Override
    public void errorLog(Logger logger, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, logger, msg, null);
    }

    @Override
    public void warnLog(Logger logger, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, logger, msg, exec);
    }

    /**
     * MessageFormat replaces {0}, {1} placeholders: "user {0} took {1} ms" with "bob" and 1234
     * gives "user bob took 1,234 ms" under an English locale, because numbers get grouping. A
     * single quote starts a literal section, so "it's {0}" comes out as "its {0}".
     */
    @Override
    public void errorLog(Logger logger, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, logger, MessageFormat.format(format, args), null);
    }

    @Override
    public void errorLog(Logger logger, String format, Throwable exec, Object... args) {
        // The pattern is formatted only with args. The exception goes separately as the fourth
        // argument and never fills a placeholder.
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, logger, MessageFormat.format(format, args), exec);
    }

    @Override
    public void warnLog(Logger logger, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, logger, msg, null);
    }

    @Override
    public void warnLog(Logger logger, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, logger, MessageFormat.format(format, args), null);
    }

    @Override
    public void warnLog(Logger logger, String format, Throwable exec, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, logger, MessageFormat.format(format, args), exec);
    }

    @Override
    public void infoLog(Logger logger, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, logger, msg, exec);
    }

    @Override
    public void infoLog(Logger logger, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, logger, MessageFormat.format(format, args), null);
    }

    @Override
    public void infoLog(Logger logger, String format, Throwable exec, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, logger, MessageFormat.format(format, args), exec);
    }

    @Override
    public void infoLog(Logger logger, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, logger, msg, null);
    }

    @Override
    public void debugLog(Logger logger, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, logger, msg, exec);
    }

    @Override
    public void debugLog(Logger logger, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, logger, msg, null);
    }

    /**
     * All three securityLog overloads call commonLog directly, so the number of frames between the
     * caller and the stack lookup is the same for each.
     */
    @Override
    public void securityLog(String module, String description, Throwable throwable) {
        commonLog(module, description, throwable);
    }

    @Override
    public void debugLog(Logger logger, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, logger, MessageFormat.format(format, args), null);
    }

    @Override
    public void debugLog(Logger logger, String format, Throwable exec, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, logger, MessageFormat.format(format, args), exec);
    }

    @Override
    public void securityLog(String module, String description) {
        commonLog(module, description, null);
    }

    /**
     * The description is formatted here, before commonLog runs. The blank check therefore tests
     * the finished text, and a pattern that formats to whitespace only is rejected.
     */
    @Override
    public void securityLog(String module, String description, Object... args) {
        commonLog(module, MessageFormat.format(description, args), null);
    }

    /**
     * The CommonLogger overloads match the Logger ones one for one. The only difference is that
     * they take the SLF4J logger from the wrapper.
     */
    @Override
    public void errorLog(CommonLogger logger, String msg, Throwable exec) {
        // logger must be non-null; getLogger() is called on it before anything is logged.
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, logger.getLogger(), msg, exec);
    }

    @Override
    public void errorLog(CommonLogger logger, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, logger.getLogger(), MessageFormat.format(format, args), null);
    }

    @Override
    public void errorLog(CommonLogger logger, String format, Throwable throwable, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, logger.getLogger(), MessageFormat.format(format, args),
                throwable);
    }

    @Override
    public void errorLog(CommonLogger logger, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, logger.getLogger(), msg, null);
    }

    @Override
    public void warnLog(CommonLogger logger, String format, Throwable throwable, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, logger.getLogger(), MessageFormat.format(format, args),
                throwable);
    }

    @Override
    public void warnLog(CommonLogger logger, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, logger.getLogger(), MessageFormat.format(format, args), null);
    }

    @Override
    public void warnLog(CommonLogger logger, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, logger.getLogger(), msg, exec);
    }

    @Override
    public void infoLog(CommonLogger logger, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, logger.getLogger(), msg, null);
    }

    @Override
    public void warnLog(CommonLogger logger, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, logger.getLogger(), msg, null);
    }

    @Override
    public void infoLog(CommonLogger logger, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, logger.getLogger(), msg, exec);
    }

    @Override
    public void infoLog(CommonLogger logger, String format, Throwable throwable, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, logger.getLogger(), MessageFormat.format(format, args),
                throwable);
    }

    @Override
    public void debugLog(CommonLogger logger, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, logger.getLogger(), MessageFormat.format(format, args), null);
    }

    @Override
    public void debugLog(CommonLogger logger, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, logger.getLogger(), msg, null);
    }

    @Override
    public void infoLog(CommonLogger logger, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, logger.getLogger(), MessageFormat.format(format, args), null);
    }

    @Override
    public void debugLog(CommonLogger logger, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, logger.getLogger(), msg, exec);
    }

    @Override
    public void debugLog(CommonLogger logger, String format, Throwable throwable, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, logger.getLogger(), MessageFormat.format(format, args),
                throwable);
    }

    private void commonLog(String module, String description, Throwable throwable) {
        // isAnyBlank treats null, empty and whitespace-only strings as blank. If either argument
        // is any of these, the method logs the error and skips the entry.
        if (StringUtils.isAnyBlank(module, description)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ILLEGAL_PARAMETER);
            return;
        }
        // The depth is a fixed frame index. It points at the same frame only while the call chain
        // from securityLog through commonLog to this lookup keeps its length. Adding or removing a
        // wrapper in between makes it report a different method and line.
        String methodName = MethodStackUtils.getAnyClassMethodName(INVOKE_METHOD_DEEP);
        // The method-name lookup and this one use the same depth and are both called from
        // commonLog, so the name and the line describe the same frame.
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(INVOKE_METHOD_DEEP);
        // The entry always goes out at INFO level, whether or not a throwable is present, through
        // the shared CodeCCUtils instance.
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[SECURITY log][line:" + lineNumber + "] module: " + module
                + " methodName: " + methodName + " description: " + description, throwable);
    }
}
