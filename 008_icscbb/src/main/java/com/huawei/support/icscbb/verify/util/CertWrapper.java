package com.huawei.support.icscbb.verify.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.operator.ContentVerifierProvider;

/**
 * A wrapper for X509Certificate. caching some ASN1 entities and store some
 * result.
 *
 */
public class CertWrapper {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CertWrapper.class);

    private final X509CertificateHolder cert;

    private final byte[] sha256Fp;

    private final byte[] aki;

    private final byte[] ski;

    private final KeyUsage keyUsage;

    private final BasicConstraints basicConstraints;

    private final Algorithm certSignAlgo;

    private final boolean linkCert;

    private final boolean selfSigned;

    /** Verification results stored by the validation; null until set. */

    private CmscbbErr sigVerification;

    private CmscbbErr statusVerification;

    private CertWrapper issuerCert;

    /**
     * Create a wrapper from a byte array.
     *
     * @param certEncoding
     *            the encoding of the certificate.
     * @throws CmsValidationException if the certificate cannot be decoded.
     * @throws AnnotatedException if keyUsage or basicConstraints is missing.
     */
    public CertWrapper(byte[] certEncoding) throws CmsValidationException, AnnotatedException {
        this(toX509CertificateHolder(certEncoding));
    }

    /**
     * Create a wrapper from a decoded certificate.
     *
     * @param cert
     *            the wrapped certificate, not nullable.
     * @throws CmsValidationException if the certificate cannot be decoded.
     * @throws AnnotatedException if keyUsage or basicConstraints is missing.
     */
    public CertWrapper(X509CertificateHolder cert) throws CmsValidationException, AnnotatedException {
        CommonUtil.requireNonNull(cert, "cert");
        // Stored first because isSelfSignedCert below verifies this certificate with its own key
        // through this field.
        this.cert = cert;
        try {
            Extension extn = cert.getExtension(Extension.subjectKeyIdentifier);
            // An absent extension leaves the identifier null, and getSki and getAki turn null into
            // an empty array.
            ski = extn == null ? null : ASN1OctetString.getInstance(extn.getParsedValue()).getOctets();
            extn = cert.getExtension(Extension.authorityKeyIdentifier);
            // The extension may be present without a key identifier, which also leaves aki null.
            aki = (extn == null ? null : AuthorityKeyIdentifier.getInstance(extn.getParsedValue()).getKeyIdentifier());
            // Both extensions are required: a certificate lacking either throws AnnotatedException
            // here, so isCA and hasUsages never see null.
            keyUsage = KeyUsage.getInstance(getCertKeyUsage(Extension.keyUsage).getParsedValue());
            basicConstraints = BasicConstraints.getInstance(getCertKeyUsage(Extension.basicConstraints).getParsedValue());
            // An unrecognised signature algorithm leaves this null instead of failing.
            certSignAlgo = Algorithm.ofAlgId(cert.getSignatureAlgorithm()).orElse(null);
            linkCert = cert.getExtension(HuaweiObjectIdentifiers.ID_HW_EXT_LINKCERT) != null;
            // Must follow the ski and aki assignments, which the self-signed test reads.
            selfSigned = isSelfSignedCert(cert);
            // The fingerprint of the full encoding is the identity used by equals and hashCode.
            sha256Fp = HashAlgorithm.SHA256.hash(cert.getEncoded());
        } catch (IOException e) {
            throw new CmsValidationException(CmscbbErr.PKI_CERT_DECODE, e.getMessage());
        }
    }

    private static X509CertificateHolder toX509CertificateHolder(byte[] certEncoding) throws CmsValidationException {
        try {
            return new X509CertificateHolder(certEncoding);
        } catch (IOException ex) {
            throw new CmsValidationException(CmscbbErr.PKI_CERT_DECODE, ex.getMessage());
        }
    }

    /** Get a required certificate extension. */
    private Extension getCertKeyUsage(ASN1ObjectIdentifier asn1Obj) throws AnnotatedException {
        Extension extension = cert.getExtension(asn1Obj);
        if (extension != null) {
            return extension;
        }

        // Throws instead of returning null, so callers may dereference the result.
        throw new AnnotatedException("Certificate does not have keyUsage.");
    }

    /**
     * Verify whether the certificate is a self-signed.
     *
     * @param cert the X.509 certificate
     * @return {@code true} if it is a self-signed certificate. Otherwise, return {@code false}.
     */
    private boolean isSelfSignedCert(X509CertificateHolder cert) {
        // Self-signed needs equal subject and issuer names, equal SKI and AKI when an AKI is
        // present, and a signature valid under this certificate's own key. With an AKI present and
        // the SKI absent, the byte comparison fails.
        boolean isSelfSigned = cert.getSubject().equals(cert.getIssuer());

        // AKI can be null
        if (isSelfSigned && aki != null) {
            isSelfSigned = Arrays.equals(ski, aki);
        }

        // The signature check runs last and only when the cheaper tests pass.
        return isSelfSigned && this.verifySignature(this);
    }

    public boolean isCA() {
        return basicConstraints.isCA();
    }

    public byte[] getSha256Fp() {
        // Returned as a copy so callers cannot alter the bytes behind equals and hashCode.
        return sha256Fp.clone();
    }

    public boolean isValidOn(Date date) {
        return cert.isValidOn(date);
    }

    public boolean isSelfSigned() {
        return selfSigned;
    }

    public byte[] getAki() {
        return aki == null ? new byte[0] : aki.clone();
    }

    public byte[] getSki() {
        return ski == null ? new byte[0] : ski.clone();
    }

    public Algorithm getCertSignAlgo() {
        return certSignAlgo;
    }

    public boolean hasUsages(int usages) {
        return keyUsage.hasUsages(usages);
    }

    public BasicConstraints getBasicConstraints() {
        return basicConstraints;
    }

    public X500Name getIssuer() {
        return cert.getIssuer();
    }

    public X500Name getSubject() {
        return cert.getSubject();
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    public boolean matchSubjectKeyIdentifier(byte[] ski) {
        // Arrays.equals treats two nulls as equal and null as unequal to an empty array.
        // isCertIssuer passes getAki(), which is never null, so an issuer without an SKI never
        // matches.
        return Arrays.equals(ski, this.ski);
    }

    /**
     * Get signature verification result.
     *
     * @return signature verification result.
     */
    public CmscbbErr getSigVerification() {
        return sigVerification;
    }

    public void setSigVerification(CmscbbErr sigVerification) {
        this.sigVerification = sigVerification;
    }

    /**
     * Get status result.
     *
     * @return status result.
     */
    public CmscbbErr getStatusVerification() {
        return statusVerification;
    }

    public void setStatusVerification(CmscbbErr statusVerification) {
        this.statusVerification = statusVerification;
    }

    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    public X509CertificateHolder getCert() {
        return cert;
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return cert.getSubjectPublicKeyInfo();
    }

    public boolean isLinkCert() {
        return linkCert;
    }

    public CertWrapper getIssuerCert() {
        return issuerCert;
    }

    public void setIssuerCert(CertWrapper issuerCert) {
        this.issuerCert = issuerCert;
    }

    /**
     * Judge whether a certificate is issuer of another certificate. The
     * certificate path include target directly, either validated or not.
     *
     * @param cert
     *            the candidate of target cert.
     * @return true if this certificate is another's issuer.
     */
    public boolean isCertIssuer(CertWrapper cert) {
        // Structural checks only; the signature itself is not verified here.
        if (!basicConstraints.isCA()) {
            return false;
        }
        if (!hasUsages(KeyUsage.keyCertSign)) {
            return false;
        }
        if (thisPathLenSmaller(cert)) {
            return false;
        }
        if (!cert.getIssuer().equals(this.getSubject())) {
            return false;
        }
        if (!matchSubjectKeyIdentifier(cert.getAki())) {
            return false;
        }
        // The issuer must be valid at the instant the other certificate's validity begins.
        if (!this.cert.isValidOn(cert.getNotBefore())) {
            return false;
        }
        return true;
    }

    /**
     * Example: a CA candidate with pathLen 2 needs this pathLen of at least 3, and an end-entity
     * candidate needs 0, so any CA passes. An absent constraint counts as unlimited, so no limit
     * here is never smaller, while any limit here is smaller than a CA candidate with none.
     */
    private boolean thisPathLenSmaller(CertWrapper otherCert) {
        // this = 0 means cannot sign any CA,
        final int minPathLenOfCa;
        if (!otherCert.getBasicConstraints().isCA()) {
            minPathLenOfCa = 0;
        } else {
            BigInteger bi = otherCert.basicConstraints.getPathLenConstraint();
            minPathLenOfCa = bi == null ? Integer.MAX_VALUE : (bi.intValue() + 1);
        }
        BigInteger bn = this.basicConstraints.getPathLenConstraint();
        int thisPathLen = bn == null ? Integer.MAX_VALUE : bn.intValue();
        return thisPathLen < minPathLenOfCa;
    }

    /**
     * Verify signature of another certificate is valid by this certificate. Not
     * check size, alg, keyUsage, etc.
     *
     * @param otherCert
     *            the certificate to verify.
     * @return true if signature is valid.
     */
    public boolean verifySignature(CertWrapper otherCert) {
        try {
            // Any key or certificate exception yields false, and no stored result of either
            // wrapper changes.
            final ContentVerifierProvider cvp = 
                CommonUtil.getContentVerifierProvider(this.getSubjectPublicKeyInfo());
            return otherCert.cert.isSignatureValid(cvp);
        } catch (InvalidKeyException | CertException e) {
            return false;
        }
    }

    /**
     * Verify signature of crl is valid by this certificate. Not check size,
     * alg, keyUsage, etc.
     *
     * @param crl
     *            the crl to verify.
     * @return true if signature is valid.
     * @throws CmsValidationException 
     *             existing exceptions when verifying crl.
     */
    public boolean verifySignature(CrlWrapper crl) throws CmsValidationException {
        ContentVerifierProvider cvp;
        try {
            // A signature mismatch returns false without touching the CRL. Only an exception marks
            // it unverified, logs it and throws PKI_CRL_INVALID.
            cvp = CommonUtil.getContentVerifierProvider(this.getSubjectPublicKeyInfo());
            return crl.getCrl().isSignatureValid(cvp);
        } catch (InvalidKeyException | CertException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Decoded CRL failed validation", e);
            crl.setVerified(Boolean.FALSE);
            throw new CmsValidationException(CmscbbErr.PKI_CRL_INVALID);
        }
    }

    @Override
    public int hashCode() {
        // Stored results and the issuer link do not affect identity, so two wrappers of the same
        // encoding are equal.
        return Arrays.hashCode(sha256Fp);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertWrapper)) {
            return false;
        }
        return Arrays.equals(sha256Fp, ((CertWrapper) obj).sha256Fp);
    }

}
