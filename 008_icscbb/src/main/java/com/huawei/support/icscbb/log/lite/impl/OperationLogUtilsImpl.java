package com.huawei.support.icscbb.log.lite.impl;

import com.huawei.support.icscbb.log.common.constant.OperationLogConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.common.util.MethodStackUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.log.lite.adapter.LogUtilAdpter;
import com.huawei.support.icscbb.log.lite.adapter.LogUtilAdpter.LogLevel;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Writes operation entries at INFO through the shared CodeCCUtils instance. It also repeats the
 * plain level delegates of CodeCCUtilsImpl.
 */
public class OperationLogUtilsImpl implements OperationLogUtils {
    /**
     * Every operation line goes out through this logger, obtained for this class, rather than
     * through a logger owned by the calling module.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(OperationLogUtilsImpl.class);

    /**
     * This text carries no module or description, so a rejected entry cannot be traced back to its
     * caller from the log alone.
     */
    private static final String ILLEGAL_PARAMETER = "Illegal parameter";

    /**
     * The depth is a constant, so every public operation method must call commonLog directly. An
     * extra wrapper in between would report the wrapper's method and line instead of the real
     * caller's.
     */
    private static final int INVOKE_METHOD_DEEP = 4;

    /**
     * 成功操作日志
     *
     * @param module
     *            模块名
     * @param operationType
     *            操作类型
     * @param description
     *            操作描述
     */
    public void successOperationLog(String module, String operationType, String description) {
        // "SUCCESS" fills the result parameter only as a tag inside the text. The entry itself
        // is always written at INFO.
        commonLog(module, OperationLogConstants.SUCCESS, operationType, description, null);
    }

    /**
     * 成功操作日志,description支持format
     *
     * @param module
     *            模块名
     * @param operationType
     *            操作类型
     * @param description
     *            操作描述
     * @param parameters
     *            格式化参数
     */
    @Override
    public void successOperationLog(String module, String operationType, String description, Object... parameters) {
        // MessageFormat runs in the argument list, before commonLog is entered, so it adds no
        // frame when the stack depth is read. A null description throws NullPointerException here
        // before the blank check. A pattern that formats to blank is rejected inside commonLog.
        commonLog(module, OperationLogConstants.SUCCESS, operationType,
            MessageFormat.format(description, parameters), null);
    }

    /**
     * 成功操作日志
     *
     * @param module
     *            模块名
     * @param operationType
     *            操作类型
     * @param description
     *            操作描述
     */
    @Override
    public void successOperationLog(String module, String operationType, String description, Throwable throwable) {
        // Called with a Throwable fourth argument, Java picks this fixed-arity overload over the
        // varargs one. The description is then not formatted and the exception is attached.
        commonLog(module, OperationLogConstants.SUCCESS, operationType, description, throwable);
    }

    /**
     * 成功操作日志，detailMsg填入description的{0}
     *
     * @param module
     *            模块名
     * @param operationType
     *            操作类型
     * @param description
     *            操作描述
     * @param detailMsg
     *            详细信息
     */
    @Override
    public void successOperationLog(String module, String operationType, String description, String detailMsg) {
        commonLog(module, OperationLogConstants.SUCCESS, operationType,
            MessageFormat.format(description, detailMsg), null);
    }

    /**
     * 失败操作日志
     *
     * @param module
     *            模块名
     * @param operationType
     *            操作类型
     * @param description
     *            操作描述
     */
    public void failOperationLog(String module, String operationType, String description) {
        commonLog(module, OperationLogConstants.FAIL, operationType, description, null);
    }

    /**
     * 失败操作日志
     *
     * @param module
     *            模块名
     * @param operationType
     *            操作类型
     * @param description
     *            操作描述
     */
    @Override
    public void failOperationLog(String module, String operationType, String description, Throwable throwable) {
        commonLog(module, OperationLogConstants.FAIL, operationType, description, throwable);
    }

    /**
     * 失败操作日志，detailErrorMsg填入description的{0}
     *
     * @param module
     *            模块名
     * @param operationType
     *            操作类型
     * @param description
     *            操作描述
     * @param detailErrorMsg
     *            详细错误信息
     */
    @Override
    public void failOperationLog(String module, String operationType, String description, String detailErrorMsg) {
        commonLog(module, OperationLogConstants.FAIL, operationType,
            MessageFormat.format(description, detailErrorMsg), null);
    }

    /**
     * 失败操作日志,description支持format
     *
     * @param module
     *            模块名
     * @param operationType
     *            操作类型
     * @param description
     *            操作描述
     * @param parameters
     *            格式化入参
     */
    @Override
    public void failOperationLog(String module, String operationType, String description, Object... parameters) {
        // Single quotes in the description act as escapes, so "can''t {0}" with "save" gives
        // "can't save". A lone quote is dropped and an unbalanced brace throws
        // IllegalArgumentException.
        commonLog(module, OperationLogConstants.FAIL, operationType,
            MessageFormat.format(description, parameters), null);
    }

    private void commonLog(String module, String result, String operationType, String description, Throwable t) {
        // Blank means null, empty or whitespace-only in either value. operationType is not
        // checked, so a null there is appended as the text "null".
        if (StringUtils.isAnyBlank(module, description)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ILLEGAL_PARAMETER);
            return;
        }
        // Both lookups use the same depth, so the method name and line number describe the same
        // caller frame.
        String methodName = MethodStackUtils.getAnyClassMethodName(INVOKE_METHOD_DEEP);
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(INVOKE_METHOD_DEEP);

        // Example: module "user", type "DELETE", result "SUCCESS", method "remove", line 42 and
        // description "done" give "[Operation log][line:42] [OperationType:DELETE] [SUCCESS]
        // module: user methodName: remove description: done".
        String resultLog = new StringBuilder().append("[Operation log][line:").append(lineNumber).append("] ")
                .append("[OperationType:").append(operationType).append("] ").append("[").append(result)
                .append("] module: ").append(module).append(" methodName: ").append(methodName).append(" description: ")
                .append(description).toString();

        // t is statically a Throwable, so the fixed-arity infoLog overload is chosen even when t
        // is null. resultLog therefore skips MessageFormat, and braces or quotes from the
        // description stay literal.
        CodeCCUtils.INSTANCE.infoLog(LOGGER, resultLog, t);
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
        // These delegates match CodeCCUtilsImpl one for one, so a change in either class should be
        // repeated in the other to keep the two entry points consistent.
        LogUtilAdpter.log(LogLevel.ERROR, logger, msg, null);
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
        // The format runs on every call, whatever the level, because it happens before the adapter
        // is reached.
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
        LogUtilAdpter.log(LogLevel.ERROR, logger, MessageFormat.format(format, parameters), t);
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
        LogUtilAdpter.log(LogLevel.ERROR, logger, msg, t);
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
     * debug日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     */
    @Override
    public void debugLog(Logger logger, String msg) {
        LogUtilAdpter.log(LogLevel.DEBUG, logger, msg, null);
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
        LogUtilAdpter.log(LogLevel.DEBUG, logger, MessageFormat.format(format, parameters), null);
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
     * error日志, 不带堆栈
     *
     * @param logger
     *            日志类
     * @param msg
     *            日志信息
     */
    @Override
    public void errorLog(CommonLogger logger, String msg) {
        // getLogger() is called before anything is logged, so a null CommonLogger throws
        // NullPointerException in every CommonLogger overload.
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
        LogUtilAdpter.log(LogLevel.ERROR, logger.getLogger(), MessageFormat.format(format, parameters), null);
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
