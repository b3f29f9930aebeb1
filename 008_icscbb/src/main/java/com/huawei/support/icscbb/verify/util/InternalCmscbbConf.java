/*
 * Collects the certificates and CRLs a signature check needs: self-signed certificates become
 * trust anchors, other certificates go into a plain list, and CRLs are kept one per issuer. Each
 * constructor fills these stores, from one CRL source or from a CertCtx's root certificates, OIDs
 * and CRL files and bytes. It then clears every CRL's verified mark. Callers then look up signer
 * certificates, chains and CRLs through the getters. Most getters hand out the live internal
 * collections, so changes made by a caller affect later checks until cleanUp empties everything.
 */
package com.huawei.support.icscbb.verify.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.jce.provider.AnnotatedException;

//内部使用的配置数据，随着调用顺序变化，只参与校验内部的逻辑关系
public class InternalCmscbbConf {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(InternalCmscbbConf.class);
    // 自签名证书列表
    private final List<CertWrapper> trustAnchors = new LinkedList<>();
    // CRL列表
    private final Map<X500Principal, CrlWrapper> crlMap = new HashMap<>();
    // 证书列表
    private final List<CertWrapper> certList = new java.util.ArrayList<CertWrapper>();
    // 期望的密钥用途
    private Set<KeyPurposeId> expectedKeyUsages = new HashSet<>();
    // 是否存在相同的Crl Issuer，默认值为false
    private boolean hasDuplicateCrlIssuer = false;
    // 算法校验器
    private AlgorithmValidator algorithmValidator = new AlgorithmValidator();

    /**
     * Builds from a single CRL source, so no trust anchors or expected key usages are set; only
     * non-self-signed certificates and CRLs found in that source are stored.
     */
    public InternalCmscbbConf(final String hwCrlFileName) throws CmsValidationException, GeneralSecurityException, AnnotatedException {
        addCertAndCrlFromCrlFile(hwCrlFileName);

        // 重置所有crl校验状态
        resetCrlVerified();
    }

    /**
     * Roots are added before CRL sources. This order does not change the result, because
     * addCertToList drops self-signed certificates and addTrustAnchor drops the rest.
     */
    public InternalCmscbbConf(final CertCtx certCtx) throws AnnotatedException, CmsValidationException, GeneralSecurityException, CMSException {

        // 根证书处理
        addRootCrt(certCtx);

        // 期望的密钥用途处理
        addExpectedKeyUsages(certCtx);

        // 证书吊销列表处理
        for (String crlFile : certCtx.getCrlFiles()) {
            // CRL files are loaded before raw CRL data, so if a file and a byte buffer carry CRLs
            // from the same issuer with an equal comparison result, the byte buffer's CRL is the
            // one kept.
            addCertAndCrlFromCrlFile(crlFile);
        }

        // 证书吊销列表以二进制的形式表示
        for (byte[] crlBytes : certCtx.getCrlDatas()) {
            addCertAndCrlFromCrlFile(crlBytes);
        }

        // 重置所有crl校验状态
        resetCrlVerified();
    }

    // 增加根证书
    private void addRootCrt(CertCtx certCtx) throws GeneralSecurityException, AnnotatedException {

        // 证书以文件的形式表示
        for (String crtFile : certCtx.getCrtFiles()) {
            addTrustAnchor(FileToX509.readCertHolder(crtFile));
        }

        // 证书以二进制的形式表示
        for (byte[] crtBytes : certCtx.getCrtDatas()) {
            // The buffer is parsed into a JCA certificate and then re-encoded into a holder,
            // because addTrustAnchor takes the holder form.
            X509Certificate cert = FileToX509.readCertBuf(crtBytes);
            try {
                addTrustAnchor(new X509CertificateHolder(cert.getEncoded()));
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Parse X509Certificate's encoded failed.", e);
                // The IOException is logged here and only its message text is rethrown, so the
                // original cause is not attached to the AnnotatedException.
                throw new AnnotatedException("Parse X509Certificate's encoded failed.");
            }
        }
    }

    // 处理oid为字符串的格式
    private void addExpectedKeyUsages(CertCtx certCtx) throws CMSException {
        // 处理oid为字符串的格式
        for (String oid : certCtx.getSignatureOId()) {
            // A null entry aborts the whole constructor with a CMSException instead of being
            // skipped.
            if (oid == null) {
                throw new CMSException("oid cannot be null");
            }
            try {
                // The string is parsed as a dotted OID such as 1.3.6.1.5.5.7.3.3. A malformed
                // string raises IllegalArgumentException, which is turned into a CMSException
                // below; duplicates collapse in the set.
                expectedKeyUsages.add(KeyPurposeId.getInstance(new ASN1ObjectIdentifier(oid)));
            } catch (IllegalArgumentException e) {
                throw new CMSException(e.getMessage());
            }
        }
    }

    public List<CertWrapper> getTrustAnchors() {
        // Returns the live list, so callers can add or remove anchors; see getTrustAnchors(Date)
        // for a filtered copy.
        return trustAnchors;
    }

    public Map<X500Principal, CrlWrapper> getCrlMap() {
        return crlMap;
    }

    public List<CertWrapper> getCertList() {
        return certList;
    }

    /**
     * 获取所有证书，包含certList和trustAnchors中的证书
     */
    public List<CertWrapper> getAllCert() {
        // Non-anchor certificates come first and anchors after, the same order getSignCert
        // searches.
        List<CertWrapper> allCert = new ArrayList<CertWrapper>();
        allCert.addAll(certList);
        allCert.addAll(trustAnchors);
        return allCert;
    }

    /**
     * 根据SignerId在certList和trustAnchors中匹配并返回相应证书
     */
    public CertWrapper getSignCert(SignerId sID) throws AnnotatedException {
        // The intermediate list is searched before the anchors, and the first certificate the
        // SignerId matches wins; with no match the lookup fails with PKI_CERT_NOT_FIND.
        for (CertWrapper cert : certList) {
            if (sID.match(cert.getCert())) {
                return cert;
            }
        }
        for (CertWrapper cert : trustAnchors) {
            if (sID.match(cert.getCert())) {
                return cert;
            }
        }
        throw new AnnotatedException(CmscbbErr.PKI_CERT_NOT_FIND.toString());
    }

    /**
     * @param hwCrl crl文件名或crl的二进制数据
     */
    public final <T> void addCertAndCrlFromCrlFile(T hwCrl) throws CmsValidationException, GeneralSecurityException, AnnotatedException {


        // The generic parameter lets one method take either a file name or a byte array;
        // FileToX509.extractCRLsAndCerts fills both lists from it.
        List<X509CertificateHolder> certHolders = new java.util.ArrayList<X509CertificateHolder>();
        List<X509CRLHolder> crlHolders = new ArrayList<X509CRLHolder>();
        // 获取crl包含的crl和证书列表
        FileToX509.extractCRLsAndCerts(hwCrl, crlHolders, certHolders);

        // 添加证书
        for (X509CertificateHolder certHolder : certHolders) {
            // Certificates embedded in the CRL bundle are added before its CRLs; self-signed ones
            // among them are discarded, not trusted.
            addCertToList(certHolder);
        }

        // 添加Crl
        for (X509CRLHolder crlHolder : crlHolders) {
            addCrlToMap(crlHolder);
        }
    }

    /**
     * 检查crl内的Issuer是否重复，比较Crl版本，获取较新的加入到Map中 
     * void
     */
    public void addCrlToMap(X509CRLHolder crlHolder) throws GeneralSecurityException, CmsValidationException {
        X509CRL crl = CommonUtil.coverte(crlHolder);
        // 检查crl列表里的Issuer是否重复
        X500Principal principal = crl.getIssuerX500Principal();
        if (crlMap.containsKey(principal)) {
            // The flag stays true once any issuer repeats, even though only one CRL per issuer is
            // kept, and only cleanUp resets it.
            this.hasDuplicateCrlIssuer = true;
            X509CRL oldCrl = CommonUtil.coverte(crlMap.get(principal).getCrl());
            // 比较Crl版本，获取较新的
            if (CommonUtil.crlCompare(crl, oldCrl) >= 0) {
                crlMap.replace(principal, new CrlWrapper(crlHolder));
            }
        } else {
            crlMap.put(principal, new CrlWrapper(crlHolder));
        }
    }

    /**
     * 增加证书到列表中，非自签名证书添加到certList列表中，自签名证书忽略
     * void
     */
    public void addCertToList(X509CertificateHolder certHolder) throws AnnotatedException {
        try {
            // 创建证书对象
            CertWrapper cert = new CertWrapper(certHolder);
            // A self-signed certificate found here is ignored, so it can only become trusted
            // through addTrustAnchor.
            if (cert.isSelfSigned()) {
                // 是自签名证书
            } else {
                // 非自签名证书
                certList.add(cert);
            }
        } catch (CmsValidationException e) {
            // The error code and message are joined as "code:message", unlike addTrustAnchor,
            // which passes only the message.
            throw new AnnotatedException(e.getErrorCode() + ":" + e.getErrorMessage());
        }
    }

    /**
     * 置crl已校验标记为空 
     * void
     */
    public final void resetCrlVerified() {
        for (CrlWrapper wrapper : crlMap.values()) {
            // Null clears the result of any earlier check, so each CRL will be verified again in
            // the next validation.
            wrapper.setVerified(null);
        }
    }

    /**
     * 清空资源 
     * void
     */
    public void cleanUp() {
        certList.clear();
        crlMap.clear();
        trustAnchors.clear();
        this.hasDuplicateCrlIssuer = false;
        // The algorithm validator is not reset, so a validator set through setAlgorithmValidator
        // remains after cleanup.
        this.expectedKeyUsages.clear();
    }

    public void addTrustAnchor(X509CertificateHolder trustAnchor) throws AnnotatedException {
        try {
            // 创建证书对象
            CertWrapper trust = new CertWrapper(trustAnchor);
            // A root that is not self-signed is silently dropped; it is neither trusted nor placed
            // in certList.
            if (trust.isSelfSigned()) {
                // 是自签名证书
                trustAnchors.add(trust);
            }
        } catch (CmsValidationException e) {
            throw new AnnotatedException(e.getErrorMessage());
        }
    }

    public Set<KeyPurposeId> getExpectedKeyUsages() {
        return expectedKeyUsages;

    }

    public AlgorithmValidator getAlgorithmValidator() {
        return algorithmValidator;
    }

    public void setAlgorithmValidator(AlgorithmValidator algorithmValidator) {
        this.algorithmValidator = algorithmValidator;
    }

    public List<CertWrapper> getCertWrappers() {
        return certList;
    }

    public List<X509Certificate> getX509Certs() throws GeneralSecurityException, AnnotatedException {
        List<X509Certificate> certs = new ArrayList<>();

        for (CertWrapper cert : certList) {
            certs.add(CommonUtil.coverte(cert.getCert()));
        }

        for (CertWrapper cert : trustAnchors) {
            certs.add(CommonUtil.coverte(cert.getCert()));
        }

        return certs;
    }

    public List<CrlWrapper> getCrlWrappers() {
        // Unlike getCrlMap, this returns a new list, so adding or removing entries does not touch
        // the map, though the wrappers inside are shared.
        return new ArrayList<>(crlMap.values());
    }

    public List<X509CRL> getX509CRLs() throws GeneralSecurityException {
        List<X509CRL> crls = new ArrayList<>();
        for (CrlWrapper crlWrapper : crlMap.values()) {
            crls.add(CommonUtil.coverte(crlWrapper.getCrl()));
        }
        return crls;
    }

    public List<CertWrapper> getTrustAnchors(Date verificationTime) {
        List<CertWrapper> trust = new ArrayList<CertWrapper>();
        for (CertWrapper wrapper : trustAnchors) {
            // Only anchors valid at the given time are returned, in insertion order; an empty
            // result means no anchor fits that date.
            if (wrapper.isValidOn(verificationTime)) {
                trust.add(wrapper);
            }
        }
        return trust;
    }

    public boolean isContainsTrustAnchor(CertWrapper cert) {
        // Membership depends on CertWrapper's equals, since List.contains compares with it.
        return trustAnchors.contains(cert);
    }


    public boolean isHasDuplicateCrlIssuer() {
        return this.hasDuplicateCrlIssuer;
    }
}
