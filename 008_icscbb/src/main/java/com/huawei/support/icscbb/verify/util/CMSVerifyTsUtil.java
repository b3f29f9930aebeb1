/*
 * Two static helpers for CMSVerify's timestamp checks. verifyTSPMatchCMS hashes the timestamped
 * content with the token's imprint algorithm and compares the result with the token's message
 * imprint. checkTimestampCertChainWithoutEndCrl is used when the TSA certificate itself is not
 * checked against CRLs: it finds that certificate's issuer, then checks the issuer's CA usage, its
 * validity at the timestamp time and its CRL status.
 */
package com.huawei.support.icscbb.verify.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;

/**
 * <p>
 * CMS verify tsp util class
 */
public final class CMSVerifyTsUtil {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CMSVerifyTsUtil.class);

    private CMSVerifyTsUtil() {
    }

    /**
     * The digest calculator comes from the verifier, keyed by the algorithm named in the token.
     * The content is streamed through it, and the result is compared with the imprint in constant
     * time.
     */
    public static void verifyTSPMatchCMS(SignerInformationVerifier verifier, CMSTypedData content, TimeStampToken tspToken)
            throws AnnotatedException, OperatorCreationException, CMSException {
        byte[] resultDigest = null;
        // 生成摘要
        DigestCalculator calc = verifier.getDigestCalculator(tspToken.getTimeStampInfo().getHashAlgorithm());
        OutputStream digOut = calc.getOutputStream();
        // If no output stream is returned, resultDigest stays null and the comparison below treats
        // it as a mismatch.
        if (digOut != null) {
            try {
                // 对明文进行摘要
                content.write(digOut);
                resultDigest = calc.getDigest();
            } catch (CMSException | IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "write output stream failed.", e);
                // The cause is logged, but the new CMSException carries only the message.
                throw new CMSException("write output stream failed.");
            } finally {
                try {
                    // Closed in finally so the stream is released whether hashing succeeds or
                    // fails; a close failure is only logged.
                    digOut.close();
                } catch (IOException e) {
                    CodeCCUtils.INSTANCE.errorLog(LOG, "Close output stream failed.", e);
                }
            }
        }
        // 比较messageImprit中摘要
        if (resultDigest == null || !Arrays.constantTimeAreEqual(resultDigest, tspToken.getTimeStampInfo().getMessageImprintDigest())) {
            // A missing digest and a mismatched digest both end here with the same error.
            throw new AnnotatedException("MessageImprint digest value does not match calculated value.");
        }
    }

    /**
     * Checks only the TSA certificate's direct issuer: the issuer is searched among the token's
     * certificates and certList by the TSA certificate's issuer name. The issuer's CA usage is
     * checked first, then its validity at date, then its revocation through checkCAOfCrl.
     */
    public static void checkTimestampCertChainWithoutEndCrl(CMSSignedData tspData, Date date,
                                                            X509Certificate tsaEndCert, List<CertWrapper> certList,
                                                            Map<X500Principal, CrlWrapper> crlMap)
            throws GeneralSecurityException, AnnotatedException {

        Store<X509CertificateHolder> store = tspData.getCertificates();
        CollectionStore<X509CertificateHolder> tspCerts;
        if (store instanceof CollectionStore<X509CertificateHolder>) {
            tspCerts = (CollectionStore<X509CertificateHolder>) store;
        }
        else {
            throw new AnnotatedException("Type conversion error!");
        }
        // 获取TSA证书的签发者证书
        X509Certificate baseCheckCert = CommonUtil.getSignCert(tspCerts, tsaEndCert.getIssuerX500Principal(), certList);
        // 检查baseCheckCert的keyUsage 和extendedKeyUsage
        CommonUtil.checkCAUsage(baseCheckCert);
        // The bounds are inclusive, since before and after are strict: a date exactly equal to
        // notBefore or notAfter passes.
        if (date.before(baseCheckCert.getNotBefore()) || date.after(baseCheckCert.getNotAfter())) {
            throw new CertPathBuilderException(CmscbbErr.PKI_CERT_DATETIME_EXPIRED.toString());
        }

        CMSVerifyUtil.checkCAOfCrl(baseCheckCert, tspCerts, date, certList, crlMap);
    }
}
