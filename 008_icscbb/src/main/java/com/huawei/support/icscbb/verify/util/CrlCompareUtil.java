/*
 * Package-private helpers for deciding which CA certificates and CRLs to keep. They test whether a
 * serial number is absent from every root CRL and pick out non-root CA certificates. They also
 * resolve a CRL's issuer certificate from a name map or a list, and fold date comparisons into a
 * running status code.
 */
package com.huawei.support.icscbb.verify.util;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.security.auth.x500.X500Principal;

class CrlCompareUtil {
    /**
     * An empty list yields false, so a certificate counts as unrevoked only when at least one root
     * CRL exists and none lists it. The lookup uses the serial number alone.
     */
    static boolean unrevokeIssuerByRootCRL(List<X509CRL> rootCRLs, BigInteger serialNumber) {
        if (rootCRLs.isEmpty()) {
            return false;
        }
        for (X509CRL rootCrl : rootCRLs) {
            if (rootCrl.getRevokedCertificate(serialNumber) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * getBasicConstraints returns -1 for a non-CA certificate; CA certificates whose subject
     * equals their issuer are excluded too.
     */
    static boolean isCaCert(X509Certificate cert) {
        if (cert.getBasicConstraints() == -1) {
            return false;
        } else {
            return !cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
        }
    }

    /**
     * Appends the DER encoding only for a non-root CA certificate that no root CRL revokes.
     */
    static void updateCert(List<byte[]> updateCrlList, List<X509CRL> rootCRLs, X509Certificate cert)
            throws CertificateEncodingException {
        boolean isNeedSave = isCaCert(cert) && unrevokeIssuerByRootCRL(rootCRLs, cert.getSerialNumber());
        if (isNeedSave) {
            updateCrlList.add(cert.getEncoded());
        }
    }

    /**
     * Tries the name map first, then scans the list for a subject matching the CRL issuer.
     */
    private static Optional<X509Certificate> getIssuerCert(List<X509Certificate> certList,
            Map<X500Principal, X509Certificate> certMap, X509CRL crl) {
        X509Certificate issuerCert = certMap.get(crl.getIssuerX500Principal());
        if (issuerCert != null) {
            return Optional.of(issuerCert);
        }

        for (X509Certificate cert : certList) {
            if (cert.getSubjectX500Principal().equals(crl.getIssuerX500Principal())) {
                return Optional.of(cert);
            }
        }

        return Optional.empty();
    }

    static boolean isUnrevoked(boolean isNeedCare, List<X509Certificate> certList,
            Map<X500Principal, X509Certificate> certMap, List<X509CRL> rootCrls, X509CRL crl) {
        // With isNeedCare false all checks are skipped; otherwise an issuer certificate that
        // cannot be found gives false.
        if (!isNeedCare) {
            return true;
        }

        X509Certificate issuerCert = getIssuerCert(certList, certMap, crl).orElse(null);
        if (issuerCert != null) {
            return unrevokeIssuerByRootCRL(rootCrls, issuerCert.getSerialNumber());
        } else {
            return false;
        }
    }

    /**
     * Folds one comparison into the status: 2 when updateTime is earlier than oriDate, 1 when
     * later, and 3 when the status already held the other value. Example: status 0 and a later
     * time give 1; a following earlier time gives 3. A null oriDate or equal times leave the
     * status unchanged.
     */
    static int getCompareRes(Date oriDate, Date updateTime, int oriStatus) {
        int res = 0;
        int status = oriStatus;
        if (oriDate != null) {
            if (updateTime.before(oriDate)) {
                res = 2;
            } else if (updateTime.after(oriDate)) {
                res = 1;
            } else {
                return oriStatus;
            }
            if (oriStatus != res) {
                status = oriStatus == 0 ? res : 3;
            }
        }
        return status;
    }
}
