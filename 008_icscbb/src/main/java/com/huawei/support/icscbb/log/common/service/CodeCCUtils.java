package com.huawei.support.icscbb.log.common.service;

import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.instance.CodeCCInstance;

import org.slf4j.Logger;

/**
 * Description: 日志工具抽象层
 */
public interface CodeCCUtils {

    /**
     * Resolved once, when this interface is first initialized, and shared by every
     * CodeCCUtils.INSTANCE call site. OperationLogUtils and SecurityLogUtils declare their own
     * INSTANCE, which hides this field, so each name reaches a different object. In the overloads
     * below, Java prefers a fixed-arity method before any varargs one. A single Throwable as the
     * third argument selects the Throwable overload, not Object... params. Two arguments select
     * the two-argument form rather than varargs with an empty array. A null literal third argument
     * also binds to the Throwable overload. Whether the first argument is declared as Logger or as
     * CommonLogger decides which half of the methods is called.
     */
    CodeCCUtils INSTANCE = CodeCCInstance.getInstance();

    /**
     * Description: 记录错误日志，封装了ERROR级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     */
    void errorLog(Logger logger, String msg, Throwable throwable);

    /**
     * Description: 记录错误日志，封装了ERROR级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     */
    void errorLog(Logger logger, String msg);

    /**
     * Description: 记录错误日志，封装了ERROR级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param params the params
     */
    void errorLog(Logger logger, String msg, Object... params);

    /**
     * Description: 记录错误日志，封装了ERROR级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     * @param params the params
     */
    void errorLog(Logger logger, String msg, Throwable throwable, Object... params);

    /**
     * Description: 记录告警日志，封装了WARN级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     */
    void warnLog(Logger logger, String msg, Throwable throwable);

    /**
     * Description: 记录告警日志，封装了WARN级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     */
    void warnLog(Logger logger, String msg);

    /**
     * Description: 记录告警日志，封装了WARN级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param params the params
     */
    void warnLog(Logger logger, String msg, Object... params);

    /**
     * Description: 记录告警日志，封装了WARN级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     * @param params the params
     */
    void warnLog(Logger logger, String msg, Throwable throwable, Object... params);

    /**
     * Description: 记录信息日志，封装了INFO级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     */
    void infoLog(Logger logger, String msg, Throwable throwable);

    /**
     * Description: 记录信息日志，封装了INFO级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     */
    void infoLog(Logger logger, String msg);

    /**
     * Description: 记录信息日志，封装了INFO级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param params the params
     */
    void infoLog(Logger logger, String msg, Object... params);

    /**
     * Description: 记录信息日志，封装了INFO级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     * @param params the params
     */
    void infoLog(Logger logger, String msg, Throwable throwable, Object... params);

    /**
     * Description: 记录调试日志，封装了DEBUG级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     */
    void debugLog(Logger logger, String msg, Throwable throwable);

    /**
     * Description: 记录调试日志，封装了DEBUG级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     */
    void debugLog(Logger logger, String msg);

    /**
     * Description: 记录调试日志，封装了DEBUG级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param params the params
     */
    void debugLog(Logger logger, String msg, Object... params);

    /**
     * Description: 记录调试日志，封装了DEBUG级别的slf4j错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     * @param params the params
     */
    void debugLog(Logger logger, String msg, Throwable throwable, Object... params);

    /**
     * Description: 记录错误日志，封装了ERROR级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     */
    void errorLog(CommonLogger logger, String msg, Throwable throwable);

    /**
     * Description: 记录错误日志，封装了ERROR级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     */
    void errorLog(CommonLogger logger, String msg);

    /**
     * Description: 记录错误日志，封装了ERROR级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param params the params
     */
    void errorLog(CommonLogger logger, String msg, Object... params);

    /**
     * Description: 记录错误日志，封装了ERROR级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     * @param params the params
     */
    void errorLog(CommonLogger logger, String msg, Throwable throwable, Object... params);

    /**
     * Description: 记录告警日志，封装了WARN级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     */
    void warnLog(CommonLogger logger, String msg, Throwable throwable);

    /**
     * Description: 记录告警日志，封装了WARN级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     */
    void warnLog(CommonLogger logger, String msg);

    /**
     * Description: 记录告警日志，封装了WARN级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param params the params
     */
    void warnLog(CommonLogger logger, String msg, Object... params);

    /**
     * Description: 记录告警日志，封装了WARN级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     * @param params the params
     */
    void warnLog(CommonLogger logger, String msg, Throwable throwable, Object... params);

    /**
     * Description: 记录信息日志，封装了INFO级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     */
    void infoLog(CommonLogger logger, String msg, Throwable throwable);

    /**
     * Description: 记录信息日志，封装了INFO级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     */
    void infoLog(CommonLogger logger, String msg);

    /**
     * Description: 记录信息日志，封装了INFO级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param params the params
     */
    void infoLog(CommonLogger logger, String msg, Object... params);

    /**
     * Description: 记录信息日志，封装了INFO级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     * @param params the params
     */
    void infoLog(CommonLogger logger, String msg, Throwable throwable, Object... params);

    /**
     * Description: 记录调试日志，封装了DEBUG级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     */
    void debugLog(CommonLogger logger, String msg, Throwable throwable);

    /**
     * Description: 记录调试日志，封装了DEBUG级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     */
    void debugLog(CommonLogger logger, String msg);

    /**
     * Description: 记录调试日志，封装了DEBUG级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param params the params
     */
    void debugLog(CommonLogger logger, String msg, Object... params);

    /**
     * Description: 记录调试日志，封装了DEBUG级别的CommonLogger错误日志。对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param logger the logger
     * @param msg the msg
     * @param throwable the throwable
     * @param params the params
     */
    void debugLog(CommonLogger logger, String msg, Throwable throwable, Object... params);
}
