/*
 * Holds one CRL bundle's configuration and, after checkCRLs, indexes its certificates by subject
 * and its CRLs by issuer. A null crlMap marks the unchecked state, in which the query and update
 * methods throw through checkCrlMap. CRLs issued directly by a trust anchor are also collected in
 * rootCRLs, which CrlCompareUtil consults when CRLCompare compares issuers and builds merged
 * output.
 */
package com.huawei.support.icscbb.verify.util;

import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.AnnotatedException;

class CRLNode {
    private static final String MESSAGE = "CRL has not been checked!";

    /**
     * CRLs whose issuer name equals a trust anchor's subject, added by addRootCrl during
     * verification and merging.
     */
    private final List<X509CRL> rootCRLs = new ArrayList<>();

    private final boolean isContainCa;

    private final InternalCmscbbConf conf;

    /**
     * Issuer name to CRL; null until checkCRLs runs, and a later CRL from the same issuer replaces
     * an earlier one.
     */
    private Map<X500Principal, X509CRL> crlMap;

    /**
     * Subject name to certificate from the bundle; a later certificate with the same subject
     * replaces an earlier one.
     */
    private Map<X500Principal, X509Certificate> certMap;

    public CRLNode() {
        this(true);
    }

    public CRLNode(boolean isContainCa) {
        this(isContainCa, null);
        crlMap = null;
        certMap = null;
    }

    public CRLNode(boolean isContainCa, InternalCmscbbConf conf) {
        this.isContainCa = isContainCa;
        this.conf = conf;
    }

    public List<X509CRL> getRootCRLs() {
        return rootCRLs;
    }

    public InternalCmscbbConf getConf() {
        return conf;
    }

    private void checkCrlMap(boolean isUnchecked, String expMsg) throws AnnotatedException {
        if (isUnchecked) {
            throw new AnnotatedException(expMsg);
        }
    }

    Optional<Date> getDate(X500Principal x500) throws AnnotatedException {
        checkCrlMap(isUnChecked(), MESSAGE);
        X509CRL crl = crlMap.get(x500);
        return crl == null ? Optional.empty() : Optional.of(crl.getThisUpdate());
    }

    boolean lackCRLIssuer(X500Principal issuer) throws AnnotatedException {
        checkCrlMap(isUnChecked(), MESSAGE);
        return !crlMap.containsKey(issuer);
    }

    /**
     * Verifies the CRL signature with the public key of the bundle certificate whose subject
     * equals the CRL issuer. Because subjects are map keys, there is at most one candidate.
     */
    private void crlVerify(X509CRL crl) throws GeneralSecurityException, AnnotatedException {
        boolean found = false;

        for (Map.Entry<X500Principal, X509Certificate> entry : certMap.entrySet()) {
            if (entry.getKey().equals(crl.getIssuerX500Principal())) {
                crl.verify(entry.getValue().getPublicKey());
                found = true;
                break;
            }
        }

        if (!found) {
            throw new AnnotatedException("CRL iusser not found!");
        }
    }

    /**
     * Both maps are rebuilt on each call, certificates first so that CRL issuers can be looked up.
     * With isContainCa set, each CRL's issuer must pass chain validation and must have signed the
     * CRL, and any failure aborts the whole load. Without it, CRLs are indexed with no checks.
     */
    void checkCRLs() throws GeneralSecurityException, AnnotatedException, CmsValidationException {
        certMap = new HashMap<>();
        crlMap = new HashMap<>();

        for (X509Certificate cert : conf.getX509Certs()) {
            certMap.put(cert.getSubjectX500Principal(), cert);
        }
        for (X509CRL crl : conf.getX509CRLs()) {
            if (isContainCa) {
                ValidationResult result = issuerCertVerify(certMap.get(crl.getIssuerX500Principal()), crl);
                if (result.getErrorCode() != CmscbbErr.OK) {
                    throw new CertPathBuilderException("Failed to build the certificate chain.");
                }

                crlVerify(crl);
            }
            crlMap.put(crl.getIssuerX500Principal(), crl);
        }
    }

    /**
     * A missing issuer certificate fails at once. The issuer is validated as of the CRL's
     * thisUpdate, using a PkiValidator built from the configuration. The result starts as OK and
     * carries whatever checkTrustOfSignerCert records.
     */
    ValidationResult issuerCertVerify(X509Certificate endCert, X509CRL crl) throws AnnotatedException, GeneralSecurityException, CmsValidationException {
        PkiValidator pkiVerifier;
        List<CrlWrapper> crlWrappers;
        ValidationResult res;

        if (endCert == null) {
            throw new AnnotatedException("CRL publisher not found!");
        }
        addRootCrl(crl);
        crl.getThisUpdate();
        crl.getNextUpdate();
        res = new ValidationResult().setErrorCode(CmscbbErr.OK);
        crlWrappers = conf.getCrlWrappers();
        pkiVerifier = new PkiValidator(conf);
        pkiVerifier.setVerificationTime(crl.getThisUpdate());
        pkiVerifier.checkTrustOfSignerCert(res, false, new CertWrapper(endCert.getEncoded()), crlWrappers);
        return res;
    }

    /**
     * Adds the CRL once when its issuer equals the subject of any trust anchor, stopping at the
     * first match.
     */
    void addRootCrl(X509CRL crl) throws GeneralSecurityException {
        X509Certificate cert;

        for (CertWrapper certWrapper : conf.getTrustAnchors()) {
            cert = CommonUtil.coverte(certWrapper.getCert());
            if (crl.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
                rootCRLs.add(crl);
                return;
            }
        }
    }

    boolean isUnChecked() {
        return crlMap == null;
    }

    /**
     * The checked state is enforced only when isContainCa is set; the answer comes from the
     * configuration, not from crlMap.
     */
    boolean isHasDuplicateCrlIssuer() throws AnnotatedException {
        boolean isVaild = isContainCa && isUnChecked();
        checkCrlMap(isVaild, MESSAGE);
        return conf.isHasDuplicateCrlIssuer();
    }

    /**
     * Folds each of this node's CRLs into a status that starts at 0 (CRL_SAME).
     * CrlCompareUtil.getCompareRes receives the other node's thisUpdate for the same issuer, or
     * null when it has none, followed by this node's. Issuers that only the other node has play no
     * part, and the loop stops once the status is CRL_MIX.
     */
    int compareUpdateTime(CRLNode compareCRL) throws AnnotatedException {
        boolean isAllUnChecked = isUnChecked() || compareCRL.isUnChecked();
        checkCrlMap(isAllUnChecked, "Comparing CRLs have not been checked.");
        int status = 0;

        for (X509CRL crl : crlMap.values()) {
            Date data1 = crl.getThisUpdate();
            Date data2 = compareCRL.getDate(crl.getIssuerX500Principal()).orElse(null);
            status = CrlCompareUtil.getCompareRes(data2, data1, status);
            if(status == CRLCompare.CRL_MIX) {
                break;
            }
        }
        return status;
    }

    /**
     * Returns false at the first issuer of this node that the other node lacks and for which
     * CrlCompareUtil.unrevokeIssuerByRootCRL returns true. That call receives the other node's
     * root CRLs and the serial of this node's certificate for that issuer.
     */
    boolean checkCRLIssuer(CRLNode compareCRL) throws AnnotatedException {
        boolean isAllUnChecked = isUnChecked() || compareCRL.isUnChecked();
        checkCrlMap(isAllUnChecked, MESSAGE);
        boolean isRevoked;
        for (X500Principal issuer : crlMap.keySet()) {
            isRevoked = compareCRL.lackCRLIssuer(issuer)
                && CrlCompareUtil.unrevokeIssuerByRootCRL(compareCRL.getRootCRLs(),
                    certMap.get(issuer).getSerialNumber());
            if (isRevoked) {
                return false;
            }
        }
        return true;
    }

    /**
     * A CRL for a new issuer is added. For a known issuer it replaces the stored one when
     * CommonUtil.crlCompare returns zero or more, so ties go to the incoming CRL.
     */
    void updateCrl(X509CRL crl) throws GeneralSecurityException, AnnotatedException {
        checkCrlMap(isUnChecked(), MESSAGE);

        addRootCrl(crl);
        X500Principal crlIssuerX500Principal = crl.getIssuerX500Principal();
        if (!crlMap.containsKey(crlIssuerX500Principal)) {
            crlMap.put(crlIssuerX500Principal, crl);
            return;
        }
        X509CRL localCrl = crlMap.get(crlIssuerX500Principal);
        if (CommonUtil.crlCompare(crl, localCrl) >= 0) {
            crlMap.remove(crlIssuerX500Principal);
            crlMap.put(crlIssuerX500Principal, crl);
        }
    }

    /**
     * The output holds CRL encodings first, those that CrlCompareUtil.isUnrevoked keeps. Then,
     * only with isContainCa set, certificates are offered to CrlCompareUtil.updateCert: this
     * node's own first, then those in certList whose subject this node lacks.
     */
    List<byte[]> getUpdateCrlList(List<X509Certificate> certList) throws CRLException, CertificateEncodingException, AnnotatedException {
        checkCrlMap(isUnChecked(), MESSAGE);
        List<byte[]> updateCrlList = new ArrayList<>();

        for (X509CRL crl : crlMap.values()) {
            if (CrlCompareUtil.isUnrevoked(isContainCa, certList, certMap, rootCRLs, crl)) {
                updateCrlList.add(crl.getEncoded());
            }
        }
        if (isContainCa) {
            for (X509Certificate cert : certMap.values()) {
                CrlCompareUtil.updateCert(updateCrlList, rootCRLs, cert);
            }
            for (X509Certificate cert : certList) {
                if (certMap.containsKey(cert.getSubjectX500Principal())) {
                    continue;
                }
                CrlCompareUtil.updateCert(updateCrlList, rootCRLs, cert);
            }
        }
        return updateCrlList;
    }
}
