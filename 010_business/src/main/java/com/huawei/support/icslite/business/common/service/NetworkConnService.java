package com.huawei.support.icslite.business.common.service;

/**
 * Switch states are plain strings. checkSslCert rejects a certificate when the whitelist or the
 * check configuration is absent.
 */
public interface NetworkConnService {
    /**
     * 更新网络开关状态主业务类
     *
     * @param status 未启用/禁用/启用
     * @return 成功/失败
     */
    boolean updateNetworkSwitchStatus(String status);

    /**
     * 更新证书验证开关状态
     *
     * @param status 禁用/启用
     * @return 成功/失败
     */
    boolean updateCertVerifySwitchStatus(String status);

    /**
     * 获取系统开关状态
     *
     * @return 网络开关状态:未启用/禁用/启用
     */
    String getNetworkSwitchStatus();

    /**
     * 获取证书验证开关状态
     *
     * @return 证书验证开关状态: 禁用/启用
     */
    String getCertVerifySwitchStatus();

    /**
     * 判断网络开关是否被关闭
     *
     * @return 已关闭返回true; 未关闭则返回false
     */
    boolean isClosed();

    /**
     * 验证证书，如果证书不在黑名单并且证书可以正常连接，则允许返回true
     * 如果不在黑名单并且可以连接的地址中也没找到证书，则允许返回false
     * 没有白名单，无法验证证书，不允许
     * 检验相关配置不存在，不允许
     *
     * @param certificate 证书
     * @return 是否检验通过
     */
    boolean checkSslCert(String certificate);
}
