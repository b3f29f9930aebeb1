/*
 * Static helpers for CMS signature and CRL verification. They check a CA certificate's key usage
 * and match an algorithm OID against a fixed allow-list. They convert Bouncy Castle certificate
 * and CRL holders to JCA objects through the BC provider, and build signer and content verifiers.
 * They also classify revocation reasons, find a signing certificate by subject, order two CRLs by
 * CRL number and thisUpdate, and overwrite a file with byte chunks. The methods keep no mutable
 * state; the only shared objects are the static allow-list, filled once at class load, and a
 * digest algorithm finder.
 */
package com.huawei.support.icscbb.verify.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.cert.CRLException;
import java.security.cert.CRLReason;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcContentVerifierProviderBuilder;
import org.bouncycastle.util.CollectionStore;

public final class CommonUtil {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CommonUtil.class);
    /**
     * OID of the X.509 cRLNumber extension, read by getCrlNumber through
     * X509CRL.getExtensionValue.
     */
    private static final String EXTENSION_CRLNUMBER_OID = "2.5.29.20";
    /**
     * Shared digest finder handed to each CMSVerifyBuilder that getContentVerifierProvider
     * creates.
     */
    private static final DigestAlgorithmIdentifierFinder DIGESTALG_IDENTIFIER_FINDER =
            new DefaultDigestAlgorithmIdentifierFinder();
    /**
     * Allow-list for checkAlgAlgorithm; it holds both signature algorithm OIDs and bare digest
     * OIDs, so a lookup accepts either kind of identifier.
     */
    private static final Set<String> ALG_NAMES = new HashSet<>();

    static {
        // SHA-2 with RSA, the SHA-2 digests themselves, RSASSA-PSS and ECDSA with SHA-2 are
        // accepted; any other OID, including SHA-1 based ones, is rejected.
        ALG_NAMES.add(PKCSObjectIdentifiers.sha256WithRSAEncryption.getId());
        ALG_NAMES.add(PKCSObjectIdentifiers.sha384WithRSAEncryption.getId());
        ALG_NAMES.add(PKCSObjectIdentifiers.sha512WithRSAEncryption.getId());
        ALG_NAMES.add(NISTObjectIdentifiers.id_sha256.getId());
        ALG_NAMES.add(NISTObjectIdentifiers.id_sha384.getId());
        ALG_NAMES.add(NISTObjectIdentifiers.id_sha512.getId());
        ALG_NAMES.add(PKCSObjectIdentifiers.id_RSASSA_PSS.getId());
        ALG_NAMES.add(X9ObjectIdentifiers.ecdsa_with_SHA384.getId());
        ALG_NAMES.add(X9ObjectIdentifiers.ecdsa_with_SHA256.getId());
        ALG_NAMES.add(X9ObjectIdentifiers.ecdsa_with_SHA512.getId());
    }

    private CommonUtil() {

    }

    /**
     * Requires keyCertSign (bit 5 of the key usage) and cRLSign (bit 6). A certificate without a
     * key usage extension fails first, and otherwise the first missing bit decides the message.
     */
    public static void checkCAUsage(X509Certificate issuerCert) throws AnnotatedException {
        if (issuerCert.getKeyUsage() == null) {
            throw new AnnotatedException(
                    "Key usage is null, certficcate subject:" + issuerCert.getSubjectX500Principal().getName() + ".");
        }

        if (!issuerCert.getKeyUsage()[5]) {
            throw new AnnotatedException(
                    "Certficate have not certficate sign usage, certficcate subject:"
                            + issuerCert.getSubjectX500Principal().getName() + ".");
        }

        if (!issuerCert.getKeyUsage()[6]) {
            throw new AnnotatedException(
                    "Certficate have not crl sign usage, certficcate subject:"
                            + issuerCert.getSubjectX500Principal().getName() + ".");
        }
    }

    /**
     * Passes silently when the dotted OID string is in ALG_NAMES by exact string match; otherwise
     * it throws with the PKI_CERT_SIG_ALGO error text.
     */
    public static void checkAlgAlgorithm(String algOID) throws AnnotatedException {
        if (!ALG_NAMES.contains(algOID)) {
            throw new AnnotatedException(CmscbbErr.PKI_CERT_SIG_ALGO.toString());
        }
    }

    /**
     * Conversion looks up the JCA provider by the name BC, so that provider has to be registered
     * before any call.
     */
    public static X509Certificate coverte(X509CertificateHolder certificateHolder) throws GeneralSecurityException {
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(certificateHolder);
    }

    public static X509CRL coverte(X509CRLHolder crlHolder) throws GeneralSecurityException {
        return new JcaX509CRLConverter().setProvider("BC").getCRL(crlHolder);
    }

    /**
     * Compares subject and issuer names only and checks no signature, so a self-issued certificate
     * is not necessarily self-signed.
     */
    public static boolean isSelfIssued(X509Certificate cert) {
        return cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
    }

    /**
     * Builds a CMS signer verifier for the certificate from default name, signature and digest
     * algorithm finders plus a DigestAlgorithmCalculator; a new CMSProvider is made on each call.
     */
    public static SignerInformationVerifier genVerifier(X509CertificateHolder holder)
            throws OperatorCreationException {
        return new CMSProvider(new DefaultCMSSignatureAlgorithmNameGenerator(),
                new DefaultSignatureAlgorithmIdentifierFinder(), new DefaultDigestAlgorithmIdentifierFinder(),
                new DigestAlgorithmCalculator()).build(holder);
    }

    /**
     * Only affiliationChanged, superseded and cessationOfOperation map to OK. Every other reason
     * maps to PKI_CERT_REVOKED, and so does a null reason from an entry that carries none.
     */
    public static CmscbbErr checkRevokeReason(CRLReason reason) {
        if (reason == CRLReason.AFFILIATION_CHANGED || reason == CRLReason.SUPERSEDED
                || reason == CRLReason.CESSATION_OF_OPERATION) {
            return CmscbbErr.OK;
        }

        return CmscbbErr.PKI_CERT_REVOKED;
    }


    /**
     * Searches the CMS message's own store before the caller's list, and the first certificate
     * whose subject equals the wanted name wins. Conversion errors propagate, and a name found in
     * neither source throws.
     */
    public static X509Certificate getSignCert(CollectionStore<X509CertificateHolder> certs,
            X500Principal x500Principal, List<CertWrapper> certList) throws GeneralSecurityException,
            AnnotatedException {

        for (X509CertificateHolder x509CertHolder : certs) {
            X509Certificate x509Cert = coverte(x509CertHolder);
            if (x509Cert != null && x509Cert.getSubjectX500Principal().equals(x500Principal)) {
                return x509Cert;
            }
        }

        for (CertWrapper certWrapper : certList) {
            X509Certificate x509Cert = coverte(certWrapper.getCert());
            if (x509Cert.getSubjectX500Principal().equals(x500Principal)) {
                return x509Cert;
            }
        }

        throw new AnnotatedException("Failed to get sign cert.");
    }

    /**
     * True only for an existing file of zero bytes; a missing path gives false.
     */
    public static boolean fileIsEmpty(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.length() == 0L;
    }

    /**
     * Returns the sign of comparing the new CRL number with the old, but only after checking that
     * numbers and thisUpdate times move together. Example: new number 5, old 3, and a later new
     * thisUpdate give compareTo 1 and afterRes true; no condition holds, so 1 is returned. The
     * same numbers with an earlier new thisUpdate trip firstConditon and throw.
     */
    public static int crlCompare(X509CRL crlNew, X509CRL crlOld) throws CRLException {
        BigInteger crlNewValue = getCrlNumber(crlNew);
        BigInteger crlOldValue = getCrlNumber(crlOld);
        if (crlNewValue == null || crlOldValue == null) {
            throw new CRLException("crl has't crlnumber extension.");
        }
        int compareTo = crlNewValue.compareTo(crlOldValue);
        boolean beforeRes = crlNew.getThisUpdate().before(crlOld.getThisUpdate());
        boolean afterRes = crlNew.getThisUpdate().after(crlOld.getThisUpdate());
        // Rejected cases: a higher or equal number with an earlier date, a lower or equal number
        // with a later date, and different numbers with equal dates (beforeRes equals afterRes
        // only when both are false). Equal numbers are therefore accepted only with equal dates.
        boolean firstConditon = compareTo >= 0 && beforeRes;
        boolean secondConditon = compareTo <= 0 && afterRes;
        boolean thirdConditon = compareTo != 0 && beforeRes == afterRes;
        boolean isErr = firstConditon || secondConditon || thirdConditon;
        if (isErr) {
            throw new CRLException("crl has't Invalid CRLNumber.");
        }
        return compareTo;
    }

    /**
     * getExtensionValue returns the value still wrapped in a DER OCTET STRING, so the octets are
     * unwrapped before the INTEGER is parsed. Returns null when the CRL has no CRL number
     * extension.
     */
    private static BigInteger getCrlNumber(X509CRL crl) {
        byte[] crlNumberExtension = crl.getExtensionValue(new ASN1ObjectIdentifier(
                EXTENSION_CRLNUMBER_OID).getId());
        if (crlNumberExtension == null) {
            return null;
        }
        return ASN1Integer.getInstance(
                ASN1OctetString.getInstance(crlNumberExtension).getOctets()).getValue();
    }

    /**
     * Opens without append, so old contents are replaced by the chunks in list order, and an empty
     * list leaves an empty file. A path that cannot be opened is reported without logging; other
     * I/O errors are logged first. Neither exception keeps the original cause.
     */
    public static void updateFile(String file, List<byte[]> updateData) throws AnnotatedException {
        try (FileOutputStream fos = new FileOutputStream(file);) {
            for (byte[] data : updateData) {
                fos.write(data);
            }
        } catch (FileNotFoundException e) {
            throw new AnnotatedException("The file to be updated is not found.");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "An exception occurred when updating the file.", e);
            throw new AnnotatedException("An exception occurred when updating the file.");
        }
    }

    /**
     * Throws IllegalArgumentException naming the parameter, rather than a NullPointerException.
     */
    public static <T> void requireNonNull(T param, String paramName) {
        if (param == null) {
            throw new IllegalArgumentException(paramName + " must not be null");
        }
    }

    /**
     * Turns the public key info into a Bouncy Castle low-level key and builds the provider with
     * CMSVerifyBuilder. Decoding or build failures are rethrown as InvalidKeyException with the
     * cause kept.
     */
    public static ContentVerifierProvider getContentVerifierProvider(SubjectPublicKeyInfo keyInfo)
            throws InvalidKeyException {

        BcContentVerifierProviderBuilder builder = new CMSVerifyBuilder(DIGESTALG_IDENTIFIER_FINDER);
        try {
            AsymmetricKeyParameter keyParam = PublicKeyFactory.createKey(keyInfo);
            return builder.build(keyParam);
        } catch (OperatorCreationException | IOException ex) {
            throw new InvalidKeyException("could not build ContentVerifierProvider: "
                    + ex.getMessage(), ex);
        }
    }

}
