package com.huawei.support.icscbb.log.lite.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.common.util.MethodStackUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.log.lite.adapter.LogUtilAdpter;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Every overload ends in LogUtilAdpter.log or commonLog. Parameterized overloads format with
 * MessageFormat first, so sanitizing and the length limit apply to the formatted text, arguments
 * included. MessageFormat uses indexed placeholders: "user {0}" with "a" gives "user a". An empty
 * "{}" makes the pattern invalid and format throws. A single quote starts a literal, so "can't
 * {0}" yields "cant {0}" with the argument unused.
 */
public class OperationLogUtilsImpl implements OperationLogUtils {
    /**
     * This is the target of commonLog's records and of the illegal-parameter error; the caller's
     * logger is not used for them.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(OperationLogUtilsImpl.class);

    private static final String ILLEGAL_PARAMETER = "Illegal parameter";

    // 当前方法被调用位置外一层栈深
    private static final int INVOKE_METHOD_DEEP = 4;

    /**
     * 记录错误日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     */
    @Override
    public void errorLog(Logger gol, String gsm) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol, gsm, null);
    }

    /**
     * 记录错误日志接口
     *
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void errorLog(Logger gol, String gsm, Object... params) {
        // Formatting runs even when the logger is null or the level is off, so its cost is paid on
        // every call.
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol, MessageFormat.format(gsm, params), null);
    }

    /**
     * 记录错误日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息栈
     * @param params    日志内容拼接信息
     */
    @Override
    public void errorLog(Logger gol, String gsm, Throwable throwable, Object... params) {
        // When the throwable has a cause, only the cause is logged.
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol, MessageFormat.format(gsm, params), throwable);
    }

    /**
     * 记录警告日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     * @param exe 日志异常消息栈
     */
    @Override
    public void warnLog(Logger gol, String gsm, Throwable exe) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol, gsm, exe);
    }

    /**
     * 记录警告日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     */
    @Override
    public void warnLog(Logger gol, String gsm) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol, gsm, null);
    }

    /**
     * 记录错误日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     * @param exe 日志异常消息栈
     */
    @Override
    public void errorLog(Logger gol, String gsm, Throwable exe) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol, gsm, exe);
    }

    /**
     * 记录关键日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     * @param exe 日志异常消息栈
     */
    @Override
    public void infoLog(Logger gol, String gsm, Throwable exe) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol, gsm, exe);
    }

    /**
     * 记录关键日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     */
    @Override
    public void infoLog(Logger gol, String gsm) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol, gsm, null);
    }

    /**
     * 记录警告日志接口
     *
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void warnLog(Logger gol, String gsm, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol, MessageFormat.format(gsm, params), null);
    }

    /**
     * 记录警告日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息栈
     * @param params    日志内容拼接信息
     */
    @Override
    public void warnLog(Logger gol, String gsm, Throwable throwable, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol, MessageFormat.format(gsm, params), throwable);
    }

    /**
     * 记录失败操作日志接口
     *
     * @param module        模块名称
     * @param operationType 操作类型
     * @param description   描述信息
     * @param exe           日志异常消息栈
     */
    @Override
    public void failOperationLog(String module, String operationType, String description, Throwable exe) {
        // Each public overload calls commonLog directly. The stack depth in commonLog relies on
        // that single layer, so adding a wrapper shifts the reported method and line.
        commonLog(module, "FAIL", operationType, description, exe);
    }

    /**
     * 记录失败操作日志接口
     *
     * @param module        模块名称
     * @param operationType 操作类型
     * @param description   描述信息
     */
    @Override
    public void failOperationLog(String module, String operationType, String description) {
        // FAIL and SUCCESS records are both written at info level; the status shows only in the
        // text.
        commonLog(module, "FAIL", operationType, description, null);
    }

    /**
     * 记录失败操作日志接口
     *
     * @param module        模块名称
     * @param operationType 操作类型
     * @param description   描述信息
     * @param params        日志内容拼接信息
     */
    @Override
    public void failOperationLog(String module, String operationType, String description, Object... params) {
        // Formatting happens before the blank check, so a pattern that formats to blank is
        // rejected as illegal.
        commonLog(module, "FAIL", operationType, MessageFormat.format(description, params), null);
    }

    /**
     * 记录关键日志接口
     *
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void infoLog(Logger gol, String gsm, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol, MessageFormat.format(gsm, params), null);
    }

    /**
     * 记录关键日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息栈
     * @param params    日志内容拼接信息
     */
    @Override
    public void infoLog(Logger gol, String gsm, Throwable throwable, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol, MessageFormat.format(gsm, params), throwable);
    }

    /**
     * 记录调试日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     */
    @Override
    public void debugLog(Logger gol, String gsm) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol, gsm, null);
    }

    /**
     * 记录调试日志接口
     *
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void debugLog(Logger gol, String gsm, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol, MessageFormat.format(gsm, params), null);
    }

    /**
     * 记录调试日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息栈
     * @param params    日志内容拼接信息
     */
    @Override
    public void debugLog(Logger gol, String gsm, Throwable throwable, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol, MessageFormat.format(gsm, params), throwable);
    }

    /**
     * 记录调试日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     * @param exe 日志异常消息栈
     */
    @Override
    public void debugLog(Logger gol, String gsm, Throwable exe) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol, gsm, exe);
    }

    /**
     * 记录成功操作接口
     *
     * @param module        模块名称
     * @param operationType 操作类型
     * @param description   描述信息
     */
    @Override
    public void successOperationLog(String module, String operationType, String description) {
        // Example: module "user", type "DELETE" and description "removed 3", called from line 42,
        // give "[Operation log][line:42] [OperationType:DELETE] [SUCCESS] module: user methodName:
        // " followed by the looked-up name and " description: removed 3".
        commonLog(module, "SUCCESS", operationType, description, null);
    }

    /**
     * 记录成功操作接口
     *
     * @param module        模块名称
     * @param operationType 操作类型
     * @param description   描述信息
     * @param params        日志内容拼接信息
     */
    @Override
    public void successOperationLog(String module, String operationType, String description, Object... params) {
        commonLog(module, "SUCCESS", operationType, MessageFormat.format(description, params), null);
    }

    /**
     * 记录成功信息接口
     *
     * @param module        模块名称
     * @param operationType 操作类型
     * @param description   描述信息
     * @param exe           日志异常消息栈
     */
    @Override
    public void successOperationLog(String module, String operationType, String description, Throwable exe) {
        commonLog(module, "SUCCESS", operationType, description, exe);
    }

    /**
     * 记录错误日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     */
    @Override
    public void errorLog(CommonLogger gol, String gsm) {
        // A null CommonLogger throws here, before log can check it, unlike the Logger overloads,
        // which ignore a null logger.
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), gsm, null);
    }

    /**
     * 记录错误日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息栈
     * @param params    日志内容拼接信息
     */
    @Override
    public void errorLog(CommonLogger gol, String gsm, Throwable throwable, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), MessageFormat.format(gsm, params), throwable);
    }

    /**
     * 记录警告日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     */
    @Override
    public void warnLog(CommonLogger gol, String gsm) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol.getLogger(), gsm, null);
    }

    /**
     * 记录错误日志接口
     *
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void errorLog(CommonLogger gol, String gsm, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), MessageFormat.format(gsm, params), null);
    }

    /**
     * 记录警告日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息栈
     * @param params    日志内容拼接信息
     */
    @Override
    public void warnLog(CommonLogger gol, String gsm, Throwable throwable, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol.getLogger(), MessageFormat.format(gsm, params), throwable);
    }

    /**
     * 记录警告日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     * @param exe 日志异常消息栈
     */
    @Override
    public void warnLog(CommonLogger gol, String gsm, Throwable exe) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol.getLogger(), gsm, exe);
    }

    /**
     * 记录警告日志接口
     *
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void warnLog(CommonLogger gol, String gsm, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol.getLogger(), MessageFormat.format(gsm, params), null);
    }

    /**
     * 记录错误日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     * @param exe 日志异常消息栈
     */
    @Override
    public void errorLog(CommonLogger gol, String gsm, Throwable exe) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), gsm, exe);
    }

    /**
     * 记录关键日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     */
    @Override
    public void infoLog(CommonLogger gol, String gsm) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol.getLogger(), gsm, null);
    }

    /**
     * 记录关键日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息栈
     * @param params    日志内容拼接信息
     */
    @Override
    public void infoLog(CommonLogger gol, String gsm, Throwable throwable, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol.getLogger(), MessageFormat.format(gsm, params), throwable);
    }

    /**
     * 记录调试日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息栈
     * @param params    日志内容拼接信息
     */
    @Override
    public void debugLog(CommonLogger gol, String gsm, Throwable throwable, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol.getLogger(), MessageFormat.format(gsm, params), throwable);
    }

    /**
     * 记录调试日志接口
     *
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void debugLog(CommonLogger gol, String gsm, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol.getLogger(), MessageFormat.format(gsm, params), null);
    }

    /**
     * 记录关键日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息栈
     */
    @Override
    public void infoLog(CommonLogger gol, String gsm, Throwable throwable) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol.getLogger(), gsm, throwable);
    }

    /**
     * 记录调试日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     */
    @Override
    public void debugLog(CommonLogger gol, String gsm) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol.getLogger(), gsm, null);
    }

    /**
     * 记录关键日志接口
     *
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void infoLog(CommonLogger gol, String gsm, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol.getLogger(), MessageFormat.format(gsm, params), null);
    }

    /**
     * 记录调试日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     * @param exe 日志异常消息栈
     */
    @Override
    public void debugLog(CommonLogger gol, String gsm, Throwable exe) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol.getLogger(), gsm, exe);
    }

    /**
     * 记录操作日志
     *
     * @param module        模块名称
     * @param status        操作结果，成功或者失败，只允许传'SUCCESS'和'FAIL'
     * @param operationType 操作类型
     * @param description   描述信息
     * @param throwable     异常信息栈
     */
    private void commonLog(String module, String status, String operationType, String description, Throwable throwable) {
        // Only module and description are checked, so a null operationType prints as "null". On
        // rejection the throwable is dropped and only the generic error is written.
        if (StringUtils.isAnyBlank(module, description)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ILLEGAL_PARAMETER);
            return;
        }
        //日志调用方法名称
        String methodName = MethodStackUtils.getAnyClassMethodName(INVOKE_METHOD_DEEP);
        // 当前代码行号
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(INVOKE_METHOD_DEEP);
        // 拼接格式化
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[Operation log][line:" + lineNumber + "] [OperationType:" +
                operationType + "] [" + status + "] module: " + module + " methodName: " + methodName +
                " description: " + description, throwable);
    }
}
