/*
 * Verifies a CMS signature over source data supplied apart from the signature bytes. It checks the
 * signer certificate's key usage and trust chain against the supplied certificates and CRLs, and
 * when the signer carries a signature timestamp it validates that timestamp first. Callers fill
 * the shared CertCtx through the constructors and setters, then call verify(). verify() builds a
 * fresh InternalCmscbbConf from that context and adds every CRL and non-self-issued certificate
 * embedded in the CMS and in the timestamp token to it. The timestamp step sets its generation
 * time on the PkiValidator that the signer check then reuses, and both steps record their outcome
 * in one ValidationResult.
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

public class CMSVerify {

    private static final String VERSION = "Signature Verify CBB Library 22.0.1";

    // CMS输入数据集合，输出信息
    private final CertCtx certCtx = new CertCtx();

    // 在验证时间戳时，是否需要校验证书链CRL的标识。传true时，对校验信任链中CRL进行验证.默认值：true
    private boolean checkTsaSignatureCrl = true;

    /**
     * Replaced by a new instance from certCtx at the start of every verify(), then filled with the
     * CRLs and certificates found in the CMS and timestamp; it stays null until the first
     * verify(), which is why reSet checks it before cleaning up.
     */
    private InternalCmscbbConf conf;

    static {
        Security.addProvider(new BouncyCastleProvider());
        BouncyCastleProvider provider = new BouncyCastleProvider();
        // Maps AlgorithmParameters lookups under the SHA-256, SHA-384 and SHA-512 with ECDSA names
        // to the EC parameters implementation.
        provider.addAlgorithm("Alg.Alias.AlgorithmParameters.SHA256WITHECDSA", "EC");
        provider.addAlgorithm("Alg.Alias.AlgorithmParameters.SHA384WITHECDSA", "EC");
        provider.addAlgorithm("Alg.Alias.AlgorithmParameters.SHA512WITHECDSA", "EC");
        // Both instances carry the name BC, and Security.addProvider ignores a provider whose name
        // is already installed, so the plain one must be removed or the aliased copy would never
        // be registered.
        Security.removeProvider("BC");
        Security.addProvider(provider);
    }

    public CMSVerify() {
        // With all inputs null, setCertAndCrlFiles skips both arrays, leaving the signature,
        // source and trust material to be supplied through the setters.
        this((String) null, null, null, null);
    }

    public CMSVerify(String sigFile, String srcFile, String[] crtFiles, String[] crlFiles) {
        certCtx.setSigFile(sigFile);
        certCtx.setSrcFile(srcFile);
        setCertAndCrlFiles(crtFiles, crlFiles);
    }

    public CMSVerify(byte[] sigData, String srcFile, String[] crtFiles, String[] crlFiles) {
        certCtx.setSigData(sigData);
        certCtx.setSrcFile(srcFile);
        setCertAndCrlFiles(crtFiles, crlFiles);
    }

    /**
     * The range goes to CertCtx unchanged; as in setSrcInputStream(InputStream), endIndex is the
     * last byte included.
     */
    public CMSVerify(String sigFile, InputStream srcInputStream, long startIndex, long endIndex, String[] crtFiles,
        String[] crlFiles) {
        certCtx.setSigFile(sigFile);
        certCtx.setSrcInputStream(srcInputStream, startIndex, endIndex);
        setCertAndCrlFiles(crtFiles, crlFiles);
    }

    public CMSVerify(byte[] sigData, InputStream srcInputStream, long startIndex, long endIndex, String[] crtFiles,
        String[] crlFiles) {
        certCtx.setSigData(sigData);
        certCtx.setSrcInputStream(srcInputStream, startIndex, endIndex);
        setCertAndCrlFiles(crtFiles, crlFiles);
    }

    /**
     * 取库版本号.
     *
     * @return 版本号
     */
    public static String getVersion() {
        return "Signature Verify CBB Library 22.0.1";
    }

    /**
     * Appends rather than replaces, so these names sit alongside any added later with addCrtFile
     * or addCrlFile; a null array is skipped, but null entries inside an array are added as they
     * are.
     */
    private void setCertAndCrlFiles(String[] crtFiles, String[] crlFiles) {
        if (crtFiles != null) {
            for (String crtName : crtFiles) {
                certCtx.getCrtFiles().add(crtName);
            }
        }
        if (crlFiles != null) {
            for (String crlName : crlFiles) {
                certCtx.getCrlFiles().add(crlName);
            }
        }
    }

    /**
     * 返回验证cms时使用的SignatureType.
     *
     * @return SignatureType
     */
    public SignatureType getSignatureType() {
        return certCtx.getSignatureType();
    }

    /**
     * 设置SignatureType，如果设为NO_TYPPED则验证时自动判断验证类型.
     *
     * @param signatureType SignatureType
     */
    public void setSignatureType(SignatureType signatureType) {
        certCtx.setSignatureType(signatureType);
    }

    /**
     * 期望目标证书的extended key usage中的匹配的purpose.
     *
     * @param oid oid
     */
    public void addExpectedPurposeId(String oid) {
        certCtx.addExpectedPurposeId(oid);
    }

    /**
     * 验证时间戳时是否基于CRL验证证书链.
     * <p>
     * true表示使用CRL验证证书链, false表示时间戳签名证书无须验证CRL.
     *
     * @param checkTsaEndEntryByCrl boolean
     */
    public void setCheckTsaEndEntryByCrl(boolean checkTsaEndEntryByCrl) {
        checkTsaSignatureCrl = checkTsaEndEntryByCrl;
    }

    /**
     * 重置输入数据和配置.
     */
    public void reSet() {
        // conf is only set once verify() has run; it is cleaned up here but not cleared, and the
        // next verify() replaces it.
        certCtx.reset();
        if (conf != null) {
            conf.cleanUp();
        }
        checkTsaSignatureCrl = true;
    }

    /**
     * 获取CRL文件的文件名.
     *
     * @return String crlFile
     */
    public String[] getCrlFile() {
        // toArray fills a new array, so changing the returned array leaves the stored file list
        // untouched.
        List<String> list = certCtx.getCrlFiles();
        return list.toArray(new String[list.size()]);
    }

    /**
     * 获取证书文件的文件名.
     *
     * @return String CrtFile
     */
    public String[] getCrtFile() {
        List<String> list = certCtx.getCrtFiles();
        return list.toArray(new String[list.size()]);
    }

    /**
     * 获取原文.
     *
     * @return String srcFile
     */
    public String getSrcFile() {
        return certCtx.getSrcFile();
    }

    /**
     * 设置需要验签的原文.
     *
     * @param srcFile String srcFile
     */
    public void setSrcFile(String srcFile) {
        certCtx.setSrcFile(srcFile);
    }

    /**
     * 设置需要验签的原文.
     *
     * @param srcInputStream InputStream srcInputStream
     */
    public void setSrcInputStream(InputStream srcInputStream) throws IOException {
        // available() may count fewer bytes than the stream holds, so the whole stream is read
        // first. The end index is inclusive: 10 bytes give the range 0..9, and none give 0..-1.
        byte[] src = srcInputStream.readAllBytes();
        certCtx.setSrcInputStream(new ByteArrayInputStream(src), 0, src.length - 1);
    }

    /**
     * 设置需要验签的原文.
     *
     * @param srcInputStream 原文输入流
     * @param startIndex     原文起始位置
     * @param endIndex       原文结束位置
     */
    public void setSrcInputStream(InputStream srcInputStream, long startIndex, long endIndex) {
        certCtx.setSrcInputStream(srcInputStream, startIndex, endIndex);
    }

    /**
     * 添加CRL文件.
     *
     * @param crlFile String crlFile
     */
    public void addCrlFile(String crlFile) {
        certCtx.getCrlFiles().add(crlFile);
    }

    /**
     * 添加证书数据.
     *
     * @param crtData byte[] crtData
     */
    public void addCrtData(byte[] crtData) {
        // The clone keeps later changes to the caller's array out of the stored certificate; a
        // null argument throws NullPointerException here.
        certCtx.getCrtDatas().add(crtData.clone());
    }

    /**
     * 添加证书文件.
     *
     * @param crtFile String crtFile
     */
    public void addCrtFile(String crtFile) {
        certCtx.getCrtFiles().add(crtFile);
    }

    /**
     * 添加CRL数据.
     *
     * @param crlData byte[] crlData
     */
    public void addCrlData(byte[] crlData) {
        certCtx.getCrlDatas().add(crlData.clone());
    }

    /**
     * 设置cms签名数据文件.
     *
     * @param sigFile String sigFile
     */
    public void setSigFile(String sigFile) {
        certCtx.setSigFile(sigFile);
    }

    /**
     * 获取cms文件内容.
     *
     * @return byte[]  signData
     * @throws AnnotatedException
     */
    public byte[] getSigData() throws AnnotatedException {
        return certCtx.getSigData();
    }

    /**
     * 设置cms签名数据文件.
     *
     * @param sigData byte[] CMS格式数据byte数组
     */
    public void setSigData(byte[] sigData) {
        certCtx.setSigData(sigData);
    }

    /**
     * CMS签名验证方法.
     *
     * @return true：验证成功；false：验证失败
     */
    public boolean verify() throws GeneralSecurityException, AnnotatedException, CMSException,
        OperatorCreationException, TSPException {
        // Building conf on every call means inputs changed between calls take effect; a
        // CmsValidationException from it keeps only its message in the AnnotatedException.
        try {
            // 处理证书链相关内容，存在检查
            conf = new InternalCmscbbConf(certCtx);
        } catch (CmsValidationException e) {
            throw new AnnotatedException(e.getMessage());
        }
        CMSSignedData signed = new CMSSignedData(certCtx.getSrcData(), certCtx.getSigData());
        SignerInformation signer;
        X509CertificateHolder signCertHold;
        try {
            // 检查SigneData
            signer = checkSingedData(signed);
            // 从签名中提取证书和crl
            signCertHold = extractCertsAndCrl(signed, signer.getSID());
            // 初始化CertVerifier
            PkiValidator pkiVerifier = new PkiValidator(conf);
            // By this point conf also holds the CRLs and certificates that extractCertsAndCrl took
            // from the CMS, and the PkiValidator above works from that same conf.
            List<CrlWrapper> crlWrappers = conf.getCrlWrappers();
            // One result object is shared by the timestamp check and the signer check; it starts
            // at OK, and checkRes turns any other code into an exception.
            ValidationResult res = new ValidationResult();
            res.setErrorCode(CmscbbErr.OK);
            // 验证时间戳
            getDate(signer, pkiVerifier, res, crlWrappers);
            // 证书相关检查
            CertWrapper targetCert = new CertWrapper(signCertHold);
            // When a timestamp was present, getDate has already set the validator's verification
            // time to its generation time, so this check and the trust check below judge the
            // signer certificate as of that time.
            CmscbbErr err = checkCertUsage(false, targetCert);
            if (err != CmscbbErr.OK) {
                // Usage failures surface as CMSException, while trust failures come through res
                // and checkRes as CertPathBuilderException.
                throw new CMSException(err.toString());
            }
            // 验证证书的真实性/有效性：validation: using the trust anchors, intermediate certs and revoked lists
            pkiVerifier.checkTrustOfSignerCert(res, false, targetCert, crlWrappers);
            checkRes(res);
        } catch (CmsValidationException e) {
            // The error code and message are joined with no separator.
            throw new AnnotatedException(e.getErrorCode() + e.getErrorMessage());
        }
        // Reached only after every certificate and timestamp check has passed; signer.verify
        // returns false when the signature does not match the content, while the checks above fail
        // by exception.
        SignerInformationVerifier verifier = CommonUtil.genVerifier(signCertHold);
        return signer.verify(verifier);
    }

    private X509CertificateHolder extractCertsAndCrl(CMSSignedData signedData, SignerId sID)
        throws AnnotatedException, GeneralSecurityException, CmsValidationException {
        // Every CRL in the SignedData goes into conf without filtering; a CollectionStore is
        // required because only it can be iterated directly.
        Store<X509CRLHolder> crlHolders = signedData.getCRLs();
        if (!(crlHolders instanceof CollectionStore)) {
            throw new AnnotatedException("Type conversion error!");
        }
        CollectionStore<X509CRLHolder> crls = (CollectionStore<X509CRLHolder>) crlHolders;
        for (X509CRLHolder crl : crls) {
            conf.addCrlToMap(crl);
        }
        Store<X509CertificateHolder> store = signedData.getCertificates();
        if (!(store instanceof CollectionStore)) {
            throw new AnnotatedException("Type conversion error!");
        }
        CollectionStore<X509CertificateHolder> certs = (CollectionStore<X509CertificateHolder>) store;
        X509CertificateHolder signedCert = null;
        for (X509CertificateHolder certHolder : certs) {
            // Certificates for which isSelfIssued holds are neither added to conf nor matched, so
            // this loop can never return one as the signer certificate.
            X509Certificate cert = CommonUtil.coverte(certHolder);
            if (!CommonUtil.isSelfIssued(cert)) {
                conf.addCertToList(certHolder);
                if (sID.match(certHolder)) {
                    signedCert = certHolder;
                }
            }
        }
        if (signedCert != null) {
            return signedCert;
        }
        // If no embedded certificate matched the signer id, the signer certificate is requested
        // from conf by that id instead.
        return conf.getSignCert(sID).getCert();
    }

    /**
     * checkSingedData.
     *
     * @param signed SignedData
     */
    private SignerInformation checkSingedData(CMSSignedData signed) throws AnnotatedException {
        // Used for both the main signature and the timestamp token. Zero signers throws at once,
        // while a second signer is rejected only after the first signer's digest algorithm has
        // been checked against the SignedData's digest algorithm list.
        Iterator<SignerInformation> it = signed.getSignerInfos().iterator();
        SignerInformation signer;
        if (it.hasNext()) {
            signer = it.next();
        } else {
            throw new AnnotatedException("CMS or Timestamp signature does not have signer information.");
        }
        CMSVerifyUtil.checkHashAlgo(signer.getDigestAlgorithmID(), signed.getDigestAlgorithmIDs());
        if (it.hasNext()) {
            throw new AnnotatedException(CmscbbErr.PKI_CMS_INVALID_NUM_SIGNER_INFO.toString());
        }
        // Runs last, so a signer count or digest failure is reported before any content type or
        // signature algorithm mismatch.
        CMSVerifyUtil.checkSignedDataOid(signed.toASN1Structure().getContentType().getId(),
            signer.getEncryptionAlgOID());
        return signer;
    }

    private void getDate(SignerInformation signer, PkiValidator pkiVerifier, ValidationResult res, List<CrlWrapper> crls)
        throws TSPException, CMSException, AnnotatedException, OperatorCreationException, GeneralSecurityException {
        // The timestamp is optional. If the unsigned attributes, the signature timestamp attribute
        // or its value set is missing, nothing is checked and no verification time is set on the
        // validator. Only the first value of the attribute is used.
        AttributeTable uats = signer.getUnsignedAttributes();
        if (uats != null) {
            Attribute tsAttr = uats.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            if (tsAttr != null) {
                ASN1Set uat = tsAttr.getAttrValues();
                if (uat != null) {
                    ASN1Encodable asn1 = uat.getObjectAt(0);
                    getSignDate(asn1, signer, pkiVerifier, res, crls);
                }
            }
        }
    }

    /**
     * 获取时间戳内容并校验.
     *
     * @param asn1 ASN1Encodable
     * @throws CMSException, TSPException
     */
    private void getSignDate(ASN1Encodable asn1, SignerInformation signer, PkiValidator pkiVerifier,
        ValidationResult res, List<CrlWrapper> crls)
        throws CMSException, TSPException, AnnotatedException, GeneralSecurityException, OperatorCreationException {
        TimeStampToken tspToken;
        if (asn1 == null) {
            throw new AnnotatedException("ASN1Encodable is null.");
        }
        try {
            // Parsed as SignedData first to count signers, so zero or several give their own error
            // codes before TimeStampToken is built from a second parse of the same encoding.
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
        // The timestamp covers the signer's signature value, not the signed content, so those
        // bytes are passed on as the timestamped content.
        CMSTypedData tspData = new CMSProcessableByteArray(signer.getSignature());
        checkTimeStamp(tspData, tspToken, pkiVerifier, res, crls);
    }

    /**
     * checkTimeStamp.
     *
     * @throws OperatorCreationException, AnnotatedException, TSPException, GeneralSecurityException, CMSException
     */
    private void checkTimeStamp(CMSTypedData content, TimeStampToken tspToken, PkiValidator pkiVerifier,
        ValidationResult res, List<CrlWrapper> crls)
        throws AnnotatedException, OperatorCreationException, TSPException, GeneralSecurityException, CMSException {
        // Applies the same one-signer, digest and OID checks as for the main signature, this time
        // to the token's own SignedData.
        checkSingedData(tspToken.toCMSSignedData());
        TimeStampTokenInfo tspInfo = tspToken.getTimeStampInfo();
        CommonUtil.checkAlgAlgorithm(tspInfo.getHashAlgorithm().getAlgorithm().getId());
        // tsp Cert
        X509CertificateHolder signCertHold = null;
        try {
            // Adds the token's CRLs and non-self-issued certificates to the same conf that
            // verify() uses afterwards for the main signer.
            signCertHold = extractCertsAndCrl(tspToken.toCMSSignedData(), tspToken.getSID());
        } catch (CmsValidationException e) {
            throw new AnnotatedException(e.getErrorCode().toString());
        }
        Date date = tspInfo.getGenTime();
        // This shared validator is reused by verify() for the signer certificate, so the main
        // certificate is judged as of the timestamp's generation time.
        pkiVerifier.setVerificationTime(date);
        // With CRL checking on, the TSA certificate goes through the same usage and trust checks
        // as the signer, sharing res. Otherwise only its validity at the generation time is
        // checked, followed by a chain check that skips the end certificate's CRL, and its key
        // usage is not checked.
        if (checkTsaSignatureCrl) {
            try {
                CertWrapper targetCert = new CertWrapper(signCertHold);
                CmscbbErr err = checkCertUsage(true, targetCert);
                if (err != CmscbbErr.OK) {
                    throw new CMSException(err.toString());
                }
                // 验证证书的真实性/有效性：validation: using the trust anchors, intermediate certs and revoked list
                pkiVerifier.checkTrustOfSignerCert(res, true, targetCert, crls);
                checkRes(res);
            } catch (CmsValidationException e) {
                throw new AnnotatedException(e.getErrorMessage());
            }
        } else {
            X509Certificate tsaEndCert = CommonUtil.coverte(signCertHold);
            if (!signCertHold.isValidOn(date)) {
                throw new CertPathBuilderException(CmscbbErr.PKI_CERT_DATETIME_EXPIRED.toString());
            }
            CMSVerifyTsUtil.checkTimestampCertChainWithoutEndCrl(tspToken.toCMSSignedData(), date, tsaEndCert,
                conf.getAllCert(), conf.getCrlMap());
        }
        // The token's own signature is validated only after its certificate has passed, and then
        // the token is matched against the signature value.
        SignerInformationVerifier verifier = CommonUtil.genVerifier(signCertHold);
        tspToken.validate(verifier);
        CMSVerifyTsUtil.verifyTSPMatchCMS(verifier, content, tspToken);
    }

    private CmscbbErr checkCertUsage(boolean timestamp, CertWrapper targetCert) {
        // A certificate without the extended key usage extension fails even when no purpose is
        // expected.
        Extension exKeyUsage = targetCert.getCert().getExtension(Extension.extendedKeyUsage);
        if (exKeyUsage == null) {
            return CmscbbErr.PKI_CERT_EXTENDKEYUSAGE;
        }
        ExtendedKeyUsage ex = ExtendedKeyUsage.getInstance(exKeyUsage.getParsedValue());
        // For a timestamp only id_kp_timeStamping is required; otherwise every purpose in conf's
        // expected set must be present, not just one. Example: expected {codeSigning,
        // emailProtection} against a certificate listing only codeSigning returns
        // PKI_CERT_UNMATCHED_PURPOSE. An empty set skips the loop.
        Set<KeyPurposeId> expectPur = timestamp ? new HashSet<KeyPurposeId>(
            Arrays.asList(KeyPurposeId.id_kp_timeStamping)) : conf.getExpectedKeyUsages();
        for (KeyPurposeId id : expectPur) {
            if (!ex.hasKeyPurposeId(id)) {
                return CmscbbErr.PKI_CERT_UNMATCHED_PURPOSE;
            }
        }
        // Checked after the purposes, so a certificate failing both reports the purpose error.
        if (!targetCert.hasUsages(KeyUsage.digitalSignature)) {
            return CmscbbErr.PKI_CERT_KEYUSAGE;
        }
        return CmscbbErr.OK;
    }

    private void checkRes(ValidationResult res) throws CertPathBuilderException {
        if (res.getErrorCode() != CmscbbErr.OK) {
            // res carries the code set by checkTrustOfSignerCert, and its text goes into the
            // message.
            throw new CertPathBuilderException("Failed to build the certificate chain, error:" + res.toString());
        }
    }
}
