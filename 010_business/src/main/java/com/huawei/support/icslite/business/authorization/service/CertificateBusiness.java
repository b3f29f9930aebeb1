package com.huawei.support.icslite.business.authorization.service;

import com.huawei.support.icslite.business.authorization.dto.CertificateDto;

/**
 * 证书票据层
 *
 */
public interface CertificateBusiness {
    /**
     * 创建表
     */
    void createTb();

    /**
     * 申请证书
     *
     * @return 是否成功
     */
    boolean issueCertificate();

    /**
     * 获取证书
     *
     * @return 证书
     */
    CertificateDto getCertificateDto();

    /**
     * 获取申请状态
     *
     * @return 申请状态
     */
    String getIssueCertificateStatus();

    /**
     * 更新证书
     */
    void updateCertificate();
}
