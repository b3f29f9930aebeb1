/*
 * Supports timestamp verification for CMS signatures with two static checks. One hashes the signed
 * content with the algorithm named in a timestamp token and compares the result, in constant time,
 * to the token's message imprint. The other vets the certificate that issued the timestamp
 * authority's end certificate: its CA usage, its validity at a given date, and its CRL status
 * through CMSVerifyUtil. Both report failure only by throwing, so a normal return means the check
 * passed.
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
 * Used to verify the CMS in the timestamp signature format
 */
public final class CMSVerifyTsUtil {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CMSVerifyTsUtil.class);

    private CMSVerifyTsUtil() {
    }

    /**
     * check TimeStampToken digest match CMSTypedData digest
     *
     * @param verifier signature verifier
     * @param content  CMS content
     * @throws AnnotatedException         Exception in Digest Calculation
     * @throws OperatorCreationException  Unsupported algorithms appear
     * @throws CMSException               Data write exception
     */
    public static void verifyTSPMatchCMS(SignerInformationVerifier verifier, CMSTypedData content,
                                         TimeStampToken tspToken) throws AnnotatedException,
            OperatorCreationException, CMSException {
        byte[] resultDigest = null;
        // The hash algorithm comes from the timestamp token itself, so the content is hashed the
        // same way as the imprint it is compared with.
        DigestCalculator calc = verifier.getDigestCalculator(tspToken.getTimeStampInfo().getHashAlgorithm());
        OutputStream digOut = calc.getOutputStream();
        // If no stream is returned, nothing is hashed and resultDigest stays null, so the check
        // below rejects the content rather than letting it pass.
        if (digOut != null) {
            try {
                content.write(digOut);
                resultDigest = calc.getDigest();
            } catch (CMSException | IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "write output stream failed.", e);
                // The cause is logged here but not attached to the new exception, so callers see
                // only the message.
                throw new CMSException("write output stream failed.");
            } finally {
                try {
                    // Closing runs whether or not the write succeeded; a close failure is only
                    // logged and does not change the result.
                    digOut.close();
                } catch (IOException e) {
                    CodeCCUtils.INSTANCE.errorLog(LOG, "Close output stream failed.", e);
                }
            }
        }
        // A digest of a different length also compares as unequal.
        if (resultDigest == null
                || !Arrays.constantTimeAreEqual(resultDigest, tspToken.getTimeStampInfo().getMessageImprintDigest())) {
            throw new AnnotatedException(
                    "MessageImprint digest value does not match calculated value.");
        }
    }

    public static void checkTimestampCertChainWithoutEndCrl(CMSSignedData tspData, Date date,
                                                            X509Certificate tsaEndCert,
                                                            List<CertWrapper> certList,
                                                            Map<X500Principal, CrlWrapper> crlMap)
            throws GeneralSecurityException, AnnotatedException {
        Store<X509CertificateHolder> store = tspData.getCertificates();
        // The cast below needs a CollectionStore, so any other store type is rejected up front
        // instead of failing with a ClassCastException.
        if (!(store instanceof CollectionStore)) {
            throw new AnnotatedException("Type conversion error!");
        }
        CollectionStore<X509CertificateHolder> tspCerts = (CollectionStore) store;
        X509Certificate baseCheckCert = CommonUtil
                .getSignCert(tspCerts, tsaEndCert.getIssuerX500Principal(), certList);
        CommonUtil.checkCAUsage(baseCheckCert);
        // Both bounds are inclusive, so a date equal to notBefore or notAfter still passes; for
        // example, date == notAfter is not after it.
        if (date.before(baseCheckCert.getNotBefore()) || date.after(baseCheckCert.getNotAfter())) {
            throw new CertPathBuilderException(CmscbbErr.PKI_CERT_DATETIME_EXPIRED.toString());
        }
        // Only the issuer certificate goes to the CRL check; the TSA end certificate itself is not
        // checked against a CRL in this method.
        CMSVerifyUtil.checkCAOfCrl(baseCheckCert, tspCerts, date, certList, crlMap);
    }
}
