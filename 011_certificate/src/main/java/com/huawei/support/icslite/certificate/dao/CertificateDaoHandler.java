/*
 * Gives one shared entry point for the certificate table by forwarding each call to a mapper that
 * is resolved once when the enum is initialised. Before an update or insert, the record's last
 * modify time is set to the current time in yyyy-MM-dd HH:mm:ss form. Those writes report success
 * only when exactly one row is affected. Only createTb catches errors; the other methods let
 * mapper exceptions reach the caller.
 */
package com.huawei.support.icslite.certificate.dao;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.certificate.dto.CertificateDo;
import com.huawei.support.icslite.certificate.mapper.CertificateMapper;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

/**
 * 证书数据访问处理类
 */
public enum CertificateDaoHandler {
    /**
     * singleton
     */
    INSTANCE;
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CertificateDaoHandler.class);
    /**
     * Resolved once during enum class initialisation and shared by every method, so all calls go
     * through the same mapper.
     */
    private static final CertificateMapper CERTIFICATE_MAPPER = DbMapperUtils.getMapper(CertificateMapper.class);

    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance can serve concurrent
     * calls.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 创建表
     */
    public void createTb() {
        try {
            CERTIFICATE_MAPPER.createTb();
        } catch (MyBatisSystemException | DataIntegrityViolationException | PersistenceException e) {
            // 创建失败不影响流程可能表已经存在
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'CERTIFICATE' already exists or create error.", e);
        }
    }

    /**
     * 获取证书
     *
     * @return 返回证书信息
     */
    public CertificateDo getCertificate() {
        return CERTIFICATE_MAPPER.getCertificate();
    }

    /**
     * 更新证书
     *
     * @param certificateDo 证书信息
     * @return 返回是否更新成功的标识
     */
    public boolean updateCertificate(CertificateDo certificateDo) {
        // The caller's object is changed in place, and its timestamp stays overwritten even if the
        // update then matches no row.
        certificateDo.setLastModifyTime(DateUtils.formatDateToString(new Date(), DATE_TIME_FORMATTER));
        // Any count other than one gives false, so both 0 and 2 affected rows are reported as
        // failure.
        return CERTIFICATE_MAPPER.updateCertificate(certificateDo) == 1;
    }

    /**
     * 插入证书信息
     *
     * @param certificateDo 证书信息
     * @return 返回是否插入成功的标识
     */
    public boolean addCertificate(CertificateDo certificateDo) {
        certificateDo.setLastModifyTime(DateUtils.formatDateToString(new Date(), DATE_TIME_FORMATTER));
        return CERTIFICATE_MAPPER.addCertificate(certificateDo) == 1;
    }

    /**
     * Deletes every row; mapper exceptions reach the caller.
     */
    public void deleteAll() {
        CERTIFICATE_MAPPER.deleteAll();
    }

    /**
     * The whole list goes to the mapper in one call.
     */
    public int addBatch(List<CertificateDo> list) {
        // Unlike the single-row writes, no last modify time is stamped here; items keep whatever
        // value they carry, and the mapper's row count is returned unchanged.
        return CERTIFICATE_MAPPER.addBatch(list);
    }
}
