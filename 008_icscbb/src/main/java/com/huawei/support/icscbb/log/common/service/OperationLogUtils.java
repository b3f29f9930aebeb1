package com.huawei.support.icscbb.log.common.service;

import com.huawei.support.icscbb.log.lite.instance.OperationLogInstance;

/**
 * Description: 操作日志工具抽象层
 */
public interface OperationLogUtils extends CodeCCUtils {

    /**
     * This field hides CodeCCUtils.INSTANCE. Through it callers reach both the operation-log
     * methods and the inherited level methods. Overload choice: a String fourth argument selects
     * the detailMsg/detailErrorMsg form, and a Throwable selects the Throwable form. Only other
     * types, or more than one extra argument, reach the anonymizationParams varargs form. A single
     * String meant as an anonymization parameter is therefore treated as the detail message.
     */
    OperationLogUtils INSTANCE = OperationLogInstance.getInstance();

    /**
     * Description: 记录失败操作日志，封装了slf4j错误日志，结果是操作失败，对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param operationName the operationName
     * @param operatorAccount the operatorAccount
     * @param operateTarget the operateTarget
     * @param errorMsg the errorMsg
     */
    public void failOperationLog(String operationName, String operatorAccount, String operateTarget, Throwable errorMsg);

    /**
     * Description: 记录失败操作日志，封装了slf4j错误日志，结果是操作失败，对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param operationName the operationName
     * @param operatorAccount the operatorAccount
     * @param operateTarget the operateTarget
     * @param detailErrorMsg the detailErrorMsg
     */
    public void failOperationLog(String operationName, String operatorAccount, String operateTarget, String detailErrorMsg);

    /**
     * Description: 记录失败操作日志，封装了slf4j错误日志，结果是操作失败，对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param operationName the operationName
     * @param operatorAccount the operatorAccount
     * @param operateTarget the operateTarget
     * @param anonymizationParams the anonymizationParams
     */
    public void failOperationLog(String operationName, String operatorAccount, String operateTarget, Object... anonymizationParams);

    /**
     * Description: 记录成功操作日志，封装了slf4j错误日志，结果是操作成功，对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param operationName the operationName
     * @param operatorAccount the operatorAccount
     * @param operateTarget the operateTarget
     * @param errorMsg the errorMsg
     */
    public void successOperationLog(String operationName, String operatorAccount, String operateTarget, Throwable errorMsg);

    /**
     * Description: 记录成功操作日志，封装了slf4j错误日志，结果是操作成功，对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param operationName the operationName
     * @param operatorAccount the operatorAccount
     * @param operateTarget the operateTarget
     * @param detailMsg the detailMsg
     */
    public void successOperationLog(String operationName, String operatorAccount, String operateTarget, String detailMsg);

    /**
     * Description: 记录成功操作日志，封装了slf4j错误日志，结果是操作成功，对于普通服务使用兼容的漏洞友好日志打印错误或异常信息。
     * <br>
     *
     * @param operationName the operationName
     * @param operatorAccount the operatorAccount
     * @param operateTarget the operateTarget
     * @param anonymizationParams the anonymizationParams
     */
    public void successOperationLog(String operationName, String operatorAccount, String operateTarget, Object... anonymizationParams);
}
