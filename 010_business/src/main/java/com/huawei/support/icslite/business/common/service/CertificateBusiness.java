package com.huawei.support.icslite.business.common.service;

import com.huawei.support.icslite.business.common.dto.CertificateDto;

/**
 * Issue status is returned as a string code, not an enum, so callers compare against "0", "1" and
 * "2".
 */
public interface CertificateBusiness {
    /**
     * 建表
     */
    void createTb();

    /**
     * 签发证书
     *
     * @return 是否签发成功
     */
    boolean issueCertificate();

    /**
     * 设置当前登录证书
     */
    void setLoginCertificate();

    /**
     * 查询HouP证书
     *
     * @return CertificateDto
     */
    CertificateDto getCertificateDto();

    /**
     * 获取houp证书签发状态 0-未签发,1-签发成功,2-签发失败
     *
     * @return 获取houp证书签发状态
     */
    String getIssueCertificateStatus();

    /**
     * 更新houp证书, 签发成功后调用
     *
     * @param reqBody 证书内容
     */
    void updateCertificate(String reqBody);

    /**
     * 强制签发证书
     *
     * @return 是否签发成功
     */
    boolean forceIssueCertificate();
}
