/*
 * Implements the certificate service as a lazily created singleton that passes every call
 * unchanged to the DAO enum singleton. It holds no state of its own, so timestamping, success
 * flags and exception handling all come from the DAO.
 */
package com.huawei.support.icslite.certificate.service.impl;

import com.huawei.support.icslite.certificate.dao.CertificateDaoHandler;
import com.huawei.support.icslite.certificate.dto.CertificateDo;
import com.huawei.support.icslite.certificate.service.CertificateService;

import java.util.List;

/**
 * 证书服务实现
 */
public class CertificateServiceHandler implements CertificateService {
    /**
     * Private, so instances are only obtained through getInstance.
     */
    private CertificateServiceHandler() {
    }

    /**
     * getInstance
     *
     * @return CertificateServiceHandler
     */
    public static CertificateServiceHandler getInstance() {
        // The holder class is initialised only on the first call here, and JVM class
        // initialisation ensures one instance is built thread-safely without explicit locking.
        return CertificateServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        CertificateDaoHandler.INSTANCE.createTb();
    }

    @Override
    public CertificateDo getCertificate() {
        return CertificateDaoHandler.INSTANCE.getCertificate();
    }

    @Override
    public boolean updateCertificate(CertificateDo certificateDo) {
        return CertificateDaoHandler.INSTANCE.updateCertificate(certificateDo);
    }

    @Override
    public boolean addCertificate(CertificateDo certificateDo) {
        return CertificateDaoHandler.INSTANCE.addCertificate(certificateDo);
    }

    private static class CertificateServiceHandlerHolder {
        private static final CertificateServiceHandler INSTANCE = new CertificateServiceHandler();
    }

    @Override
    public void deleteAll() {
        CertificateDaoHandler.INSTANCE.deleteAll();
    }

    @Override
    public int addBatch(List<CertificateDo> list) {
        // The DAO's inserted-row count is returned without checking it against the list size.
        return CertificateDaoHandler.INSTANCE.addBatch(list);
    }
}
