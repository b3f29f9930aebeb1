package com.huawei.support.icslite.certificate.service;

import com.huawei.support.icslite.certificate.dto.CertificateDo;

import java.util.List;

/**
 * 证书服务接口
 */
public interface CertificateService {
    /**
     * 创建表
     */
    void createTb();

    /**
     * 获取证书
     *
     * @return 返回证书信息
     */
    CertificateDo getCertificate();

    /**
     * 更新证书
     *
     * @param certificateDo 证书信息
     * @return 返回是否更新成功的标识
     */
    boolean updateCertificate(CertificateDo certificateDo);

    /**
     * 插入证书信息
     *
     * @param certificateDo 证书信息
     * @return 返回是否插入成功的标识
     */
    boolean addCertificate(CertificateDo certificateDo);

    /**
     * 删除全部certificates
     */
    void deleteAll();

    /**
     * 批量插入
     *
     * @param list certificates
     * @return 插入的行数
     */
    int addBatch(List<CertificateDo> list);
}
