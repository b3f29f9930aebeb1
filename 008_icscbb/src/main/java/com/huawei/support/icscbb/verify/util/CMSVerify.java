/*
 * Verifies a detached CMS signature over separately supplied source data. Callers first load the
 * signature, the source and any certificate or CRL files and bytes into certCtx, and then call
 * verify(). verify() builds conf from that context and requires exactly one signer. It moves the
 * certificates and CRLs embedded in the message into conf and checks any signature timestamp
 * token, whose generation time becomes the validation time. It then checks the signer
 * certificate's usages and trust chain and only then checks the signature itself. certCtx keeps
 * its inputs across verify() calls, while conf is rebuilt on each call; reSet() clears both.
 */
package com.huawei.support.icscbb.verify.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.security.cert.CertPathBuilderException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;

/**
 * <p>
 * This cmscbb supports the following Public Keys
 *
 * <ul>
 * <li>ECC</li>
 * <li>RSA</li>
 * <li>SM2</li>
 * </ul>
 *
 * This cmscbb supports the following signature algorithms
 *
 * <ul>
 * <li>sha256WithRSAEncryption(RSA)</li>
 * <li>sha384WithRSAEncryption(RSA)</li>
 * <li>sha512WithRSAEncryption(RSA)</li>
 * <li>RSASSA-PSS(RSA)</li>
 * <li>ecdsa_with_SHA256(EC)</li>
 * <li>ecdsa_with_SHA384(EC)</li>
 * <li>ecdsa_with_SHA512(EC)</li>
 * <li>sm2sign_with_sm3(SM2)</li>
 * </ul>
 *
 * </P>
 *
 */
public class CMSVerify {
    private static final String VERSION = "Signature Verify CBB Library 22.0.1";

    static {
        // A default provider is registered, and then a second instance carrying
        // AlgorithmParameters aliases that map three SHA-2 ECDSA names to EC replaces it under the
        // name "BC". The removal is required because Security.addProvider ignores a provider whose
        // name is already installed.
        Security.addProvider(new BouncyCastleProvider());
        BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();
        bouncyCastleProvider.addAlgorithm("Alg.Alias.AlgorithmParameters.SHA256WITHECDSA", "EC");
        bouncyCastleProvider.addAlgorithm("Alg.Alias.AlgorithmParameters.SHA384WITHECDSA", "EC");
        bouncyCastleProvider.addAlgorithm("Alg.Alias.AlgorithmParameters.SHA512WITHECDSA", "EC");
        Security.removeProvider("BC");
        Security.addProvider(bouncyCastleProvider);
    }

    /**
     * Holds every input: signature, source, certificate and CRL files and bytes, signature type
     * and expected purpose ids. It outlives each verify() call until reSet() is called.
     */
    private final CertCtx certCtx = new CertCtx();

    /**
     * When true, the TSA certificate goes through the full usage and trust check with CRLs; when
     * false, only its validity and its issuer's chain are checked (see checkTimeStamp). reSet()
     * restores true.
     */
    private boolean checkTsaSignatureCrl = true;

    /**
     * Null until the first verify(), which replaces it on every call; extractCertsAndCrl adds the
     * message's embedded certificates and CRLs to it.
     */
    private InternalCmscbbConf conf;

    /**
     * All inputs start empty, so a signature and a source must be set before verify().
     */
    public CMSVerify() {
        this((String) null, null, null, null);
    }

    public CMSVerify(String sigFile, String srcFile, String[] crtFiles, String[] crlFiles) {
        this.certCtx.setSigFile(sigFile);
        this.certCtx.setSrcFile(srcFile);
        this.setCertAndCrlFiles(crtFiles, crlFiles);
    }

    public CMSVerify(byte[] sigData, String srcFile, String[] crtFiles, String[] crlFiles) {
        this.certCtx.setSigData(sigData);
        this.certCtx.setSrcFile(srcFile);
        this.setCertAndCrlFiles(crtFiles, crlFiles);
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Appends to the existing lists without removing duplicates. A null array adds nothing, but
     * null elements inside an array are added as they are.
     */
    private void setCertAndCrlFiles(String[] crtFiles, String[] crlFiles) {
        if (crtFiles != null) {
            for (String file : crtFiles) {
                this.certCtx.getCrtFiles().add(file);
            }
        }
        if (crlFiles != null) {
            for (String file : crlFiles) {
                this.certCtx.getCrlFiles().add(file);
            }
        }
    }

    public SignatureType getSignatureType(){
        return this.certCtx.getSignatureType();
    }

    public void setSignatureType(SignatureType signatureType){
        this.certCtx.setSignatureType(signatureType);
    }

    /**
     * Stored in the context; verify() reads the context when it builds conf, whose expected key
     * usages the signer certificate must all carry.
     */
    public void addExpectedPurposeId(String oid) {
        this.certCtx.addExpectedPurposeId(oid);
    }

    public void setCheckTsaEndEntryByCrl(boolean checkTsaEntryByCrl) {
        this.checkTsaSignatureCrl = checkTsaEntryByCrl;
    }

    /**
     * Clears the inputs and the flag, and cleans up conf if a verify() has run. The conf reference
     * itself is kept until the next verify() replaces it.
     */
    public void reSet() {
        this.certCtx.reset();
        if (conf != null) {
            conf.cleanUp();
        }

        this.checkTsaSignatureCrl = true;
    }

    /**
     * Returns a new array each time, so changing it does not alter the stored list.
     */
    public String[] getCrlFile() {
        List<String> list = this.certCtx.getCrlFiles();
        return list.toArray(new String[list.size()]);
    }

    public String[] getCrtFile() {
        List<String> list = this.certCtx.getCrtFiles();
        return list.toArray(new String[list.size()]);
    }

    public String getSrcFile() {
        return this.certCtx.getSrcFile();
    }

    public void setSrcFile(String srcFile) {
        this.certCtx.setSrcFile(srcFile);
    }

    public void setSrcInputStream(InputStream srcInputStream) throws IOException {
        // available() may count fewer bytes than the stream holds, so the whole stream is read
        // first. The end index is inclusive: 10 bytes give the range 0..9, and none give 0..-1.
        byte[] src = srcInputStream.readAllBytes();
        this.certCtx.setSrcInputStream(new ByteArrayInputStream(src), 0, src.length - 1);
    }

    public void setSrcInputStream(InputStream srcInputStream, long startIndex, long endIndex) {
        this.certCtx.setSrcInputStream(srcInputStream, startIndex, endIndex);
    }

    public void addCrlFile(String crlFile) {
        this.certCtx.getCrlFiles().add(crlFile);
    }

    /**
     * The array is cloned, so later changes to the caller's array do not reach the stored
     * certificate bytes.
     */
    public void addCrtData(byte[] data) {
        this.certCtx.getCrtDatas().add(data.clone());
    }

    public void addCrtFile(String crtFile) {
        this.certCtx.getCrtFiles().add(crtFile);
    }

    public void addCrlData(byte[] data) {
        this.certCtx.getCrlDatas().add(data.clone());
    }

    public void setSigFile(String sigFile) {
        this.certCtx.setSigFile(sigFile);
    }

    public byte[] getSigData() throws AnnotatedException {
        return this.certCtx.getSigData();
    }

    public void setSigData(byte[] sigData) {
        this.certCtx.setSigData(sigData);
    }

    /**
     * A mismatched signature value returns false, whereas structural, usage, timestamp or chain
     * failures throw. Each call rebuilds conf from the current context.
     */
    public boolean verify()
            throws GeneralSecurityException, AnnotatedException, CMSException, OperatorCreationException, TSPException {
        try {
            conf = new InternalCmscbbConf(certCtx);
        } catch (CmsValidationException e) {
            throw new AnnotatedException(e.getMessage());
        }
        // The source content is passed separately from the signature bytes, so the signature is
        // treated as detached and is checked against this content.
        CMSSignedData signed = new CMSSignedData(certCtx.getSrcData(), certCtx.getSigData());
        SignerInformation signer = null;
        X509CertificateHolder signCertHold = null;
        try {
            // 检查signedData结构
            signer = checkSingedData(signed);
            // The signer's certificate is looked up by signer id, first among the embedded
            // certificates and then in conf.
            signCertHold = this.extractCertsAndCrl(signed, signer.getSID());
            PkiValidator pkiVerifier = new PkiValidator(conf);
            List<CrlWrapper> crlWrappers = conf.getCrlWrappers();
            ValidationResult res = new ValidationResult();
            res.setErrorCode(CmscbbErr.OK);
            // 检查是否存在签名时间
            getDate(signer, pkiVerifier, res, crlWrappers);
            CertWrapper targetCert = new CertWrapper(signCertHold);
            // Usage is checked before the chain, so a certificate with the wrong purpose fails
            // without building a path.
            CmscbbErr err = checkCertUsage(false, targetCert);
            if (err != CmscbbErr.OK) {
                throw new CMSException(err.toString());
            }
            pkiVerifier.checkTrustOfSignerCert(res, false, targetCert, crlWrappers);
            // Any non-OK code left in res by the chain check becomes a CertPathBuilderException.
            this.checkRes(res);
        } catch (CmsValidationException e) {
            throw new AnnotatedException(e.getErrorCode() + e.getErrorMessage());

        }
        // The cryptographic check runs last, only after every certificate check has passed.
        SignerInformationVerifier verifier = CommonUtil.genVerifier(signCertHold);
        return signer.verify(verifier);
    }

    /**
     * CRLs go into conf first, then every certificate that is not self-issued. Self-issued
     * certificates embedded in the message are skipped, so they never enter conf's list and are
     * never returned as the signer. Shared by the main signature and the timestamp token, so both
     * add to the same conf.
     */
    private X509CertificateHolder extractCertsAndCrl(CMSSignedData signedData, SignerId sID)
            throws AnnotatedException, GeneralSecurityException, CmsValidationException {
        Store<X509CRLHolder> crlHolders = signedData.getCRLs();
        CollectionStore<X509CRLHolder> crls;
        // Any store other than a CollectionStore is rejected, since both loops iterate it
        // directly.
        if (crlHolders instanceof CollectionStore<X509CRLHolder>) {
            crls = (CollectionStore<X509CRLHolder>) crlHolders;
        }
        else {
            throw new AnnotatedException("Type conversion error!");
        }
        for (X509CRLHolder crl : crls) {
            conf.addCrlToMap(crl);
        }

        Store<X509CertificateHolder> store = signedData.getCertificates();
        CollectionStore<X509CertificateHolder> certs;
        if (store instanceof CollectionStore<X509CertificateHolder>) {
            certs = (CollectionStore<X509CertificateHolder>) store;
        }
        else {
            throw new AnnotatedException("Type conversion error!");
        }
        X509CertificateHolder signedCert = null;
        for (X509CertificateHolder certHolder : certs) {
            X509Certificate cert = CommonUtil.coverte(certHolder);
            if (CommonUtil.isSelfIssued(cert)) {
                continue;
            }
            conf.addCertToList(certHolder);
            // If several embedded certificates match the signer id, the last one wins.
            if (sID.match(certHolder)) {
                signedCert = certHolder;
            }
        }
        if (signedCert != null) {
            return signedCert;
        }
        else {
            // Used when the message embeds no matching certificate, for example when the signer
            // certificate was supplied only through the certificate files or data.
            return conf.getSignCert(sID).getCert();
        }
    }

    /**
     * Serves both the main signature and the timestamp token. The first signer's digest algorithm
     * is checked before the signer count, so with two signers a bad digest on the first is
     * reported before the count error.
     */
    private SignerInformation checkSingedData(CMSSignedData signed) throws AnnotatedException {
        Iterator<SignerInformation> it = signed.getSignerInfos().iterator();
        if (!it.hasNext()) {
            throw new AnnotatedException("CMS or Timestamp signature does not have signer information.");
        }
        SignerInformation signer = it.next();
        // 检查摘要算法
        CMSVerifyUtil.checkHashAlgo(signer.getDigestAlgorithmID(), signed.getDigestAlgorithmIDs());


        if (it.hasNext()) {
            throw new AnnotatedException(CmscbbErr.PKI_CMS_INVALID_NUM_SIGNER_INFO.toString());
        }
        // 检查签名算法
        CMSVerifyUtil.checkSignedDataOid(signed.toASN1Structure().getContentType().getId(), signer.getEncryptionAlgOID());
        return signer;
    }

    /**
     * Only the signatureTimeStampToken unsigned attribute is read. If the attribute table, the
     * attribute or its values are absent, no timestamp is checked.
     */
    private void getDate(SignerInformation signer, PkiValidator pkiVerifier, ValidationResult res, List<CrlWrapper> crls)
            throws TSPException, CMSException, AnnotatedException, OperatorCreationException, GeneralSecurityException {

        AttributeTable uats = signer.getUnsignedAttributes();
        if (uats != null) {
            Attribute tstAttr = uats.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            ASN1Set uat = tstAttr == null ? null : tstAttr.getAttrValues();
            if (uat != null) {
                // Only the first value of the attribute is used; any further tokens are ignored.
                ASN1Encodable asn1 = uat.getObjectAt(0);
                getSignDate(asn1, signer, pkiVerifier, res, crls);
            }
        }
    }

    private void getSignDate(ASN1Encodable asn1, SignerInformation signer, PkiValidator pkiVerifier, ValidationResult res, List<CrlWrapper> crls)
            throws CMSException, TSPException, AnnotatedException, GeneralSecurityException, OperatorCreationException {
        if (asn1 == null) {
            throw new AnnotatedException("ASN1Encodable is null.");
        }
        TimeStampToken tspToken;
        try {
            // The token is parsed once to count its signers, so zero or several signers give
            // distinct error codes. It is then parsed again to build the TimeStampToken.
            CMSSignedData tspCms = new CMSSignedData(asn1.toASN1Primitive().getEncoded());
            if (tspCms.getSignerInfos().size() == 0) {
                throw new TSPValidationException(CmscbbErr.PKI_TST_NO_SIGNER_INFO.toString());
            }
            if (tspCms.getSignerInfos().size() > 1) {
                throw new TSPValidationException(CmscbbErr.PKI_TST_INVALID_NUM_SIGNER_INFO.toString());
            }
            tspToken = new TimeStampToken(new CMSSignedData(asn1.toASN1Primitive().getEncoded()));
        } catch (IOException e) {
            throw new AnnotatedException(null, e);
        }
        // The timestamped content is the signer's signature value, not the source data, so the
        // token's message imprint must be the hash of those signature bytes.
        CMSTypedData tspData = new CMSProcessableByteArray(signer.getSignature());
        checkTimeStamp(tspData, tspToken, pkiVerifier, res, crls);
    }

    /**
     * Steps run in this order: single-signer structure, allowed imprint hash algorithm, TSA
     * certificate extraction into conf, setting the validation time, the certificate check, token
     * signature validation and the imprint match.
     */
    private void checkTimeStamp(CMSTypedData content, TimeStampToken tspToken, PkiValidator pkiVerifier, ValidationResult res, List<CrlWrapper> crls)
            throws AnnotatedException, OperatorCreationException, TSPException, GeneralSecurityException, CMSException {
        this.checkSingedData(tspToken.toCMSSignedData());
        TimeStampTokenInfo tspInfo = tspToken.getTimeStampInfo();

        CommonUtil.checkAlgAlgorithm(tspInfo.getHashAlgorithm().getAlgorithm().getId());
        X509CertificateHolder signCertHold = null;

        try {
            signCertHold = this.extractCertsAndCrl(tspToken.toCMSSignedData(), tspToken.getSID());
        } catch (CmsValidationException e) {
            throw new AnnotatedException(e.getErrorCode().toString());
        }

        Date date = tspInfo.getGenTime();
        // This also changes the time later used for the main signer's chain in verify(), because
        // the same pkiVerifier is reused there.
        pkiVerifier.setVerificationTime(date);

        // True uses the same usage and trust path as the signer, with timestamping purpose
        // required. False checks only the TSA certificate's validity at the generation time and
        // its issuer chain, without a CRL lookup for the TSA certificate itself.
        if (checkTsaSignatureCrl) {
            try {
                CertWrapper targetCert = new CertWrapper(signCertHold);
                CmscbbErr err = this.checkCertUsage(true, targetCert);
                if (err != CmscbbErr.OK) {
                    throw new CMSException(err.toString());
                }
                pkiVerifier.checkTrustOfSignerCert(res, true, targetCert, crls);
                this.checkRes(res);
            } catch (CmsValidationException e) {
                throw new AnnotatedException(e.getErrorMessage());
            }
        }
        else {
            X509Certificate tsaEndCert = CommonUtil.coverte(signCertHold);
            // Validity is judged at the token's generation time, not the current time.
            if (!signCertHold.isValidOn(date)) {
                throw new CertPathBuilderException(CmscbbErr.PKI_CERT_DATETIME_EXPIRED.toString());
            }
            CMSVerifyTsUtil.checkTimestampCertChainWithoutEndCrl(tspToken.toCMSSignedData(), date,
                    tsaEndCert, conf.getAllCert(), conf.getCrlMap());
        }
        SignerInformationVerifier verifier = CommonUtil.genVerifier(signCertHold);
        // Confirms the token is signed by the TSA certificate before its imprint is compared with
        // the signature bytes.
        tspToken.validate(verifier);
        CMSVerifyTsUtil.verifyTSPMatchCMS(verifier, content, tspToken);
    }

    /**
     * The extended key usage extension is mandatory. For a timestamp only id_kp_timeStamping is
     * required; otherwise every purpose in conf's expected set must be present. Extra purposes are
     * allowed, and an empty expected set passes. Example: EKU {codeSigning} with expected
     * {codeSigning, timeStamping} returns PKI_CERT_UNMATCHED_PURPOSE. Key usage must then include
     * digitalSignature.
     */
    private CmscbbErr checkCertUsage(boolean timestamp, CertWrapper targetCert) {
        Extension exKeyUsage = targetCert.getCert().getExtension(Extension.extendedKeyUsage);
        if (exKeyUsage == null) {
            return CmscbbErr.PKI_CERT_EXTENDKEYUSAGE;
        }
        ExtendedKeyUsage ex = ExtendedKeyUsage.getInstance(exKeyUsage.getParsedValue());
        Set<KeyPurposeId> expectPur = timestamp ? new HashSet<>(
                Arrays.asList(KeyPurposeId.id_kp_timeStamping)
        )
                : conf.getExpectedKeyUsages();
        for (KeyPurposeId id : expectPur) {
            if (!ex.hasKeyPurposeId(id)) {
                return CmscbbErr.PKI_CERT_UNMATCHED_PURPOSE;
            }
        }

        if (!targetCert.hasUsages(KeyUsage.digitalSignature)) {
            return CmscbbErr.PKI_CERT_KEYUSAGE;
        }

        return CmscbbErr.OK;
    }

    /**
     * Turns a failed ValidationResult into an exception, so callers only continue on OK.
     */
    private void checkRes(ValidationResult res) throws CertPathBuilderException {
        if (res.getErrorCode() != CmscbbErr.OK) {
            throw new CertPathBuilderException(
                    "Failed to build the certificate chain, error:" + res.toString()
            );
        }
    }
}
