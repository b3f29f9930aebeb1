package com.huawei.support.icscbb.log.common.service;

import com.huawei.support.icscbb.log.lite.instance.SecurityLogInstance;

/**
 * Description: 安全日志工具抽象层
 */
public interface SecurityLogUtils extends CodeCCUtils {

    /**
     * This field hides CodeCCUtils.INSTANCE. securityLog(type, info) binds to the two-argument
     * overload, and a single Throwable binds to the Throwable overload rather than detailParam.
     */
    SecurityLogUtils INSTANCE = SecurityLogInstance.getInstance();

    /**
     * Description: 记录安全日志，封装了slf4j错误日志，对配置管理，安全事件日志等日志打印操作信息，供审计使用，对于普通服务使用兼容的漏洞友好日志打印错误或异常信息，对于性能严格敏感的日志，慎重使用。
     * <br>
     *
     * @param securityType the securityType
     * @param securityInfo the securityInfo
     * @param e the e
     */
    public void securityLog(String securityType, String securityInfo, Throwable e);

    /**
     * Description: 记录安全日志，封装了slf4j错误日志，对配置管理，安全事件日志等日志打印操作信息，供审计使用，对于普通服务使用兼容的漏洞友好日志打印错误或异常信息，对于性能严格敏感的日志，慎重使用。
     * <br>
     *
     * @param securityType the securityType
     * @param securityInfo the securityInfo
     * @param detailParam the detailParam
     */
    public void securityLog(String securityType, String securityInfo, Object... detailParam);

    /**
     * Description: 记录安全日志，封装了slf4j错误日志，对配置管理，安全事件日志等日志打印操作信息，供审计使用，对于普通服务使用兼容的漏洞友好日志打印错误或异常信息，对于性能严格敏感的日志，慎重使用。
     * <br>
     *
     * @param securityType the securityType
     * @param securityInfo the securityInfo
     */
    public void securityLog(String securityType, String securityInfo);
}
