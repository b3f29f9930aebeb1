package com.huawei.support.icslite.certificate.mapper;

import com.huawei.support.icslite.certificate.dto.CertificateDo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 证书表映射接口
 */
@Repository
public interface CertificateMapper {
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
     * @return 返回受影响的行数
     */
    int updateCertificate(CertificateDo certificateDo);

    /**
     * 插入证书信息
     *
     * @param certificateDo 证书信息
     * @return 返回受影响的行数
     */
    int addCertificate(CertificateDo certificateDo);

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
