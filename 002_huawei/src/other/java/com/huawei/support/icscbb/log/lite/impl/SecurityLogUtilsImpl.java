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
 * 安全日志相关
 */
public class SecurityLogUtilsImpl implements SecurityLogUtils {
    /**
     * This is the target for every securityLog record and for the illegal-parameter error; the
     * caller's logger is not used for them.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SecurityLogUtilsImpl.class);

    /**
     * Logged in place of the record when module or description is blank.
     */
    private static final String ILLEGAL_PARAMETER = "Illegal parameter";

    // 当前方法被调用位置外一层栈深
    private static final int INVOKE_METHOD_DEEP = 4;

    /**
     * 记录错误日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     * @param exe 日志异常消息栈
     */
    @Override
    public void errorLog(Logger gol, String gsm, Throwable exe) {
        // The Logger overloads accept a null logger and then log nothing.
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol, gsm, exe);
    }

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
     * 记录错误日志接口
     *
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void errorLog(Logger gol, String gsm, Object... params) {
        // Formatting happens before the null-logger check, so its cost, and any exception from a
        // bad pattern, occur even when nothing is logged.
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
        // If the throwable has a cause, that cause is logged instead.
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol, MessageFormat.format(gsm, params), throwable);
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
     * 记录安全警告和错误日志
     *
     * @param module      模块名称
     * @param description 描述信息
     * @param exe         异常栈信息
     */
    @Override
    public void securityLog(String module, String description, Throwable exe) {
        // Each securityLog overload calls commonLog directly. commonLog's stack depth counts on
        // that one layer, so inserting a wrapper shifts the reported method and line.
        commonLog(module, description, exe);
    }

    /**
     * 记录安全警告和错误日志
     *
     * @param module      模块名称
     * @param description 描述信息
     */
    @Override
    public void securityLog(String module, String description) {
        // Security records are always written at info level through LOGGER; severity shows only in
        // the description.
        commonLog(module, description, null);
    }

    /**
     * 记录安全警告和错误日志
     *
     * @param module      模块名称
     * @param description 描述信息
     * @param args        日志参数
     */
    @Override
    public void securityLog(String module, String description, Object... args) {
        // Formatted before the blank check, so a pattern that formats to blank is rejected.
        // Placeholders are MessageFormat's indexed "{0}" and "{1}", not "{}".
        commonLog(module, MessageFormat.format(description, args), null);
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
        // A null CommonLogger throws here, before log's null check can apply.
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), gsm, exe);
    }

    /**
     * 记录错误日志接口
     *
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志拼接参数
     */
    @Override
    public void errorLog(CommonLogger gol, String gsm, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), MessageFormat.format(gsm, params), null);
    }

    /**
     * 记录错误日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息栈
     * @param params    日志拼接参数
     */
    @Override
    public void errorLog(CommonLogger gol, String gsm, Throwable throwable, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), MessageFormat.format(gsm, params), throwable);
    }

    /**
     * 记录错误日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     */
    @Override
    public void errorLog(CommonLogger gol, String gsm) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.ERROR, gol.getLogger(), gsm, null);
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
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void warnLog(CommonLogger gol, String gsm, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.WARN, gol.getLogger(), MessageFormat.format(gsm, params), null);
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
     * 记录关键信息接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     */
    @Override
    public void infoLog(CommonLogger gol, String gsm) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol.getLogger(), gsm, null);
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
     * 记录关键日志接口
     *
     * @param gol 记录日志的类
     * @param gsm 日志文件内容
     * @param exe 日志异常消息栈
     */
    @Override
    public void infoLog(CommonLogger gol, String gsm, Throwable exe) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.INFO, gol.getLogger(), gsm, exe);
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
     * @param gol    记录日志的类
     * @param gsm    日志文件内容
     * @param params 日志内容拼接信息
     */
    @Override
    public void debugLog(CommonLogger gol, String gsm, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol.getLogger(), MessageFormat.format(gsm, params), null);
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
     * 记录调试日志接口
     *
     * @param gol       记录日志的类
     * @param gsm       日志文件内容
     * @param throwable 异常信息
     * @param params    日志内容拼接参数
     */
    @Override
    public void debugLog(CommonLogger gol, String gsm, Throwable throwable, Object... params) {
        LogUtilAdpter.log(LogUtilAdpter.LogLevel.DEBUG, gol.getLogger(), MessageFormat.format(gsm, params), throwable);
    }

    /**
     * 记录安全警告和错误日志
     *
     * @param module      模块名称
     * @param description 描述信息
     * @param exe         错误异常信息
     */
    private void commonLog(String module, String description, Throwable exe) {
        // A blank or null module or description drops both the record and the throwable and writes
        // only the generic error. Example of accepted output: module "auth" and description "login
        // denied", called from line 42, give "[SECURITY log][line:42] module: auth methodName: "
        // followed by the looked-up name and " description: login denied".
        if (StringUtils.isAnyBlank(module, description)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, ILLEGAL_PARAMETER);
            return;
        }
        //日志调用方法名称
        String methodName = MethodStackUtils.getAnyClassMethodName(INVOKE_METHOD_DEEP);
        // 当前代码行号
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(INVOKE_METHOD_DEEP);

        // 拼接格式化
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[SECURITY log][line:" + lineNumber + "]" + " module: " + module +
                " methodName: " + methodName + " description: " + description, exe);
    }
}
