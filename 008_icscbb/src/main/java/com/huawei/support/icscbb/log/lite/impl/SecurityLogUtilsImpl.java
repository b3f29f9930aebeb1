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
     * Used only for security entries and parameter errors; the other methods write to the logger
     * the caller passes in.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SecurityLogUtilsImpl.class);

    /**
     * Logged in place of the entry when module or description is blank; the entry itself is then
     * dropped.
     */
    private static final String ILLEGAL_PARAMETER = "Illegal parameter";

    // stack depth of the method that called securityLog
    private static final int INVOKE_METHOD_DEEP = 4;

    @Override
    public void errorLog(Logger gol, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol, msg, exec);
    }

    @Override
    public void errorLog(Logger gol, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol, msg, null);
    }

    @Override
    public void warnLog(Logger gol, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol, msg, exec);
    }

    /**
     * A two-argument call binds to the plain msg overload, so braces in that text are printed
     * as-is. A Throwable third argument binds to the (msg, exec) overload, not to args.
     */
    @Override
    public void errorLog(Logger gol, String format, Object... args) {
        // MessageFormat runs even when ERROR is disabled. Use {0}, {1} as placeholders; a single
        // quote starts quoted text, so write it''s to print it's. A null format throws.
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol, MessageFormat.format(format, args), null);
    }

    @Override
    public void errorLog(Logger gol, String format, Throwable exec, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol, MessageFormat.format(format, args), exec);
    }

    @Override
    public void warnLog(Logger gol, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol, msg, null);
    }

    @Override
    public void warnLog(Logger gol, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol, MessageFormat.format(format, args), null);
    }

    @Override
    public void warnLog(Logger gol, String format, Throwable exec, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol, MessageFormat.format(format, args), exec);
    }

    @Override
    public void infoLog(Logger gol, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol, msg, exec);
    }

    @Override
    public void infoLog(Logger gol, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol, MessageFormat.format(format, args), null);
    }

    @Override
    public void infoLog(Logger gol, String format, Throwable exec, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol, MessageFormat.format(format, args), exec);
    }

    @Override
    public void infoLog(Logger gol, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol, msg, null);
    }

    @Override
    public void debugLog(Logger gol, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol, msg, exec);
    }

    @Override
    public void debugLog(Logger gol, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol, msg, null);
    }

    @Override
    public void securityLog(String module, String description, Throwable throwable) {
        // Every securityLog overload must call commonLog directly. INVOKE_METHOD_DEEP counts this
        // frame, so an extra wrapper shifts the reported caller.
        commonLog(module, description, throwable);
    }

    @Override
    public void debugLog(Logger gol, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol, MessageFormat.format(format, args), null);
    }

    @Override
    public void debugLog(Logger gol, String format, Throwable exec, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol, MessageFormat.format(format, args), exec);
    }

    @Override
    public void securityLog(String module, String description) {
        commonLog(module, description, null);
    }

    @Override
    public void securityLog(String module, String description, Object... args) {
        // Formatting happens before the blank check, so a null description throws here rather than
        // logging Illegal parameter.
        commonLog(module, MessageFormat.format(description, args), null);
    }

    @Override
    public void errorLog(CommonLogger gol, String msg, Throwable exec) {
        // gol must be non-null; getLogger() is called on it before anything is logged.
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), msg, exec);
    }

    @Override
    public void errorLog(CommonLogger gol, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), MessageFormat.format(format, args), null);
    }

    @Override
    public void errorLog(CommonLogger gol, String format, Throwable throwable, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), MessageFormat.format(format, args),
                throwable);
    }

    @Override
    public void errorLog(CommonLogger gol, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), msg, null);
    }

    @Override
    public void warnLog(CommonLogger gol, String format, Throwable throwable, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol.getLogger(), MessageFormat.format(format, args), throwable);
    }

    @Override
    public void warnLog(CommonLogger gol, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol.getLogger(), MessageFormat.format(format, args), null);
    }

    @Override
    public void warnLog(CommonLogger gol, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol.getLogger(), msg, exec);
    }

    @Override
    public void infoLog(CommonLogger gol, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol.getLogger(), msg, null);
    }

    @Override
    public void warnLog(CommonLogger gol, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol.getLogger(), msg, null);
    }

    @Override
    public void infoLog(CommonLogger gol, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol.getLogger(), msg, exec);
    }

    @Override
    public void infoLog(CommonLogger gol, String format, Throwable throwable, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol.getLogger(), MessageFormat.format(format, args), throwable);
    }

    @Override
    public void debugLog(CommonLogger gol, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol.getLogger(), MessageFormat.format(format, args), null);
    }

    @Override
    public void debugLog(CommonLogger gol, String msg) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol.getLogger(), msg, null);
    }

    @Override
    public void infoLog(CommonLogger gol, String format, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol.getLogger(), MessageFormat.format(format, args), null);
    }

    @Override
    public void debugLog(CommonLogger gol, String msg, Throwable exec) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol.getLogger(), msg, exec);
    }

    @Override
    public void debugLog(CommonLogger gol, String format, Throwable throwable, Object... args) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol.getLogger(), MessageFormat.format(format, args), throwable);
    }

    private void commonLog(String module, String description, Throwable throwable) {
        // isAnyBlank treats null, "" and whitespace-only as blank. Any throwable is discarded with
        // the entry.
        if (StringUtils.isAnyBlank(module, description)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ILLEGAL_PARAMETER);
            return;
        }
        // Both lookups are called straight from commonLog, so they see the same stack depth and
        // name the same caller frame. Moving one into a helper would break that.
        String methodName = MethodStackUtils.getAnyClassMethodName(INVOKE_METHOD_DEEP);
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(INVOKE_METHOD_DEEP);
        // Written at INFO to this class's logger, whatever the caller's level. Example: module
        // auth, caller line 42 gives "[SECURITY log][line:42] module: auth methodName: ...
        // description: ...".
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[SECURITY log][line:" + lineNumber + "] module: " + module
                + " methodName: " + methodName + " description: " + description, throwable);
    }
}
