/*
 * Static checks used while verifying CMS signatures. checkCAOfCrl climbs from a certificate
 * through its issuers; at each level it finds the CRL published by the issuer, checks the CRL's
 * time window and signature, and looks the lower certificate up in it, stopping at a self-issued
 * issuer. checkHashAlgo accepts a digest only if its OID is in a permitted set, and
 * checkSignedDataOid ties the content-type OID to the signature algorithm family.
 */
package com.huawei.support.icscbb.verify.util;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.util.CollectionStore;

/**
 * CMS校验工具类
 *
 */
public final class CMSVerifyUtil {
    /**
     * Content-type OID that checkSignedDataOid requires when the signer algorithm is SM2 with SM3.
     */
    private static final ASN1ObjectIdentifier ID_GM_SIGNEDDATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");

    private CMSVerifyUtil() {
    }

    /**
     * 校验签发证书的crl时候吊销
     *
     * @param baseCheckCert CA证书
     * @param tspCerts      tsp证书包
     * @param date          校验时间
     * @param certMap       证书列表
     * @param crlMap        crl列表
     * @throws GeneralSecurityException 安全异常
     * @throws AnnotatedException       错误提示
     */
    public static void checkCAOfCrl(X509Certificate baseCheckCert, CollectionStore<X509CertificateHolder> tspCerts, Date date, List<CertWrapper> certMap, Map<X500Principal, CrlWrapper> crlMap) throws GeneralSecurityException, AnnotatedException {
        // Each pass checks uncheckedCert against its issuer's CRL and then moves one level up; the
        // loop exits only through the break at a self-issued issuer or through an exception. For a
        // leaf, intermediate and root chain, pass one reads the intermediate's CRL and looks for
        // the leaf, pass two reads the root's CRL and looks for the intermediate, and the root
        // being self-issued ends the loop.
        X509Certificate uncheckedCert = baseCheckCert;
        X509CRL crl;
        while (true) {
            crl = getCRLFromCAIssuer(uncheckedCert, crlMap).orElse(null);
            if (crl == null) {
                throw new AnnotatedException("No crl issuered by " + uncheckedCert.getIssuerX500Principal().getName() + " is found.");
            }
            if (date.after(crl.getNextUpdate())) {
                throw new CertPathBuilderException(CmscbbErr.PKI_CERT_DATETIME_EXPIRED.toString());
            }

            // The issuer certificate is resolved from the CRL's issuer name, so the signature
            // check below uses that certificate's key.
            X509Certificate issuerCert = CommonUtil.getSignCert(tspCerts, crl.getIssuerX500Principal(), certMap);
            // 如果issuerCert非CA证书，则签名校验失败，抛出异常
            CommonUtil.checkCAUsage(issuerCert);
            // 校验签名完全性
            crl.verify(issuerCert.getPublicKey());
            //查找颁发证书的crl是否被吊销
            X509CRLEntry crlEntry = crl.getRevokedCertificate(uncheckedCert);
            // A listed certificate is tolerated only when CommonUtil.checkRevokeReason returns OK
            // for its reason and its revocation date is not before the check date.
            if (crlEntry != null) {
                if (CommonUtil.checkRevokeReason(crlEntry.getRevocationReason()) != CmscbbErr.OK) {
                    throw new AnnotatedException("Certificate has revoked");
                }
                if (crlEntry.getRevocationDate().before(date)) {
                    throw new AnnotatedException("CRL revoke date is before timestamp date");
                }
            }
            // The CRL must have been issued inside the issuer certificate's validity period; a
            // thisUpdate equal to either bound passes.
            if (crl.getThisUpdate().before(issuerCert.getNotBefore()) || crl.getThisUpdate().after(issuerCert.getNotAfter())) {
                throw new CertPathBuilderException("CRL issue time is not in the period of validity of issuer.");
            }
            if (crl.getNextUpdate().before(date)) {
                throw new AnnotatedException("Crl issuerd by" + uncheckedCert.getIssuerX500Principal().getName() + " is not valid.");
            }
            if (CommonUtil.isSelfIssued(issuerCert)) {
                break;
            }
            uncheckedCert = issuerCert;
        }
    }

    /**
     * Scans the entries for the first key equal to the certificate's issuer name and converts the
     * stored CRL through CommonUtil.coverte; the result is empty when no CRL for that issuer was
     * supplied.
     */
    private static Optional<X509CRL> getCRLFromCAIssuer(X509Certificate cert, Map<X500Principal, CrlWrapper> crlMap) throws GeneralSecurityException {
        Optional<Map.Entry<X500Principal, CrlWrapper>> crlWrapperEntry = crlMap.entrySet().stream().filter(entry -> entry.getKey().equals(cert.getIssuerX500Principal())).findFirst();
        if (crlWrapperEntry.isPresent()) {
            return Optional.of(CommonUtil.coverte(crlWrapperEntry.get().getValue().getCrl()));
        }
        return Optional.empty();
    }

    /**
     * 校验签发证书摘要算法
     *
     * @param algOID     算法标识
     * @param algoSet    算法集合
     * @throws AnnotatedException 异常提示
     */
    public static void checkHashAlgo(AlgorithmIdentifier algOID, Set<AlgorithmIdentifier> algoSet) throws AnnotatedException {
        // CommonUtil.checkAlgAlgorithm runs on the dotted OID string before the set is consulted.
        // Matching compares OIDs only, so any parameters in the identifiers are ignored, and an
        // empty set always ends in an exception.
        ASN1ObjectIdentifier algorithm = algOID.getAlgorithm();
        CommonUtil.checkAlgAlgorithm(algorithm.getId());
        for (AlgorithmIdentifier algo : algoSet) {
            if (algo.getAlgorithm().equals(algorithm)) {
                return;
            }
        }
        throw new AnnotatedException("Algorithm is not in AlgorithmSet.");
    }

    /**
     * 校验CMS SignData
     *
     * @param algOID               算法ID
     * @param encryptionAlgorithm  加密算法
     * @throws AnnotatedException  异常提示
     */
    public static void checkSignedDataOid(String algOID, String encryptionAlgorithm) throws AnnotatedException {
        // An SM2-with-SM3 signature requires the GM content type; every other signature algorithm
        // requires the PKCS#7 signedData OID.
        if (encryptionAlgorithm.equals(GMObjectIdentifiers.sm2sign_with_sm3.getId())) {
            if (!algOID.equals(ID_GM_SIGNEDDATA.getId())) {
                throw new AnnotatedException("signedData is not GM-SignedData.");
            }
            return;
        }
        if (!algOID.equals(PKCSObjectIdentifiers.signedData.getId())) {
            throw new AnnotatedException("signedData Oid error.");
        }
    }
}
