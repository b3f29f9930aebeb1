/*
 * Compares and merges CRL bundles against root certificates that callers register as file paths or
 * encoded bytes. Both public operations load the roots, keep only the self-signed ones, and build
 * a checked CRLNode for each bundle file with those roots as trust anchors. compare classifies the
 * update bundle against the original as same, newer, older or mixed. updateLocalCrlFile merges an
 * update bundle into a local file and rewrites that file.
 */
package com.huawei.support.icscbb.verify.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * crl比对
 *
 */
public class CRLCompare {

    /**
     * crl相同
     */
    public static final int CRL_SAME = 0;

    /**
     * 新crl较新
     */
    public static final int CRL_NEW = 1;

    /**
     * 老crl较新
     */
    public static final int CRL_OLD = 2;

    /**
     * two crl are mix
     */
    public static final int CRL_MIX = 3;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CRLCompare.class);

    static {
        // Registers the Bouncy Castle provider when the class loads, so JCA lookups made during
        // verification can find it.
        Security.addProvider(new BouncyCastleProvider());
    }

    private final List<String> crtFiles = new ArrayList<>();

    private final List<byte[]> crtDatas = new ArrayList<>();

    /**
     * Keeps a copy of the bytes; a null array throws.
     */
    public CRLCompare(byte[] data) {
        crtDatas.add(data.clone());
    }

    public CRLCompare() {
    }

    public CRLCompare(String crtFile) {
        if (crtFile != null) {
            crtFiles.add(crtFile);
        }
    }

    public void addCrtFile(String crtFile) {
        if (crtFile != null) {
            crtFiles.add(crtFile);
        }
    }

    /**
     * Null and empty arrays are skipped, so they never reach loadRoot.
     */
    public void addCrtData(byte[] crtData) {
        if (crtData != null && crtData.length != 0) {
            crtDatas.add(crtData);
        }
    }

    /**
     * Fails only when no source was registered at all. Sources whose certificate is not
     * self-signed are dropped silently, so the returned list can be empty.
     */
    private List<X509CertificateHolder> loadRoot() throws GeneralSecurityException, AnnotatedException, IOException {
        List<X509CertificateHolder> certs;
        X509CertificateHolder cert;
        if (crtFiles.isEmpty() && crtDatas.isEmpty()) {
            throw new AnnotatedException("Certificate setting has conflict.");
        }

        certs = new ArrayList<>();
        for (String crtFile : crtFiles) {
            cert = FileToX509.readCertHolder(crtFile);
            if (isRootCert(cert)) {
                certs.add(cert);
            }
        }
        for (byte[] crtData : crtDatas) {
            // Bytes are parsed through FileToX509.readCertBuf and re-encoded, so both kinds of
            // source yield an X509CertificateHolder.
            cert = new X509CertificateHolder(FileToX509.readCertBuf(crtData).getEncoded());
            if (isRootCert(cert)) {
                certs.add(cert);
            }
        }
        return certs;
    }

    /**
     * Self-signed status comes from CertWrapper; a parse failure is rethrown with the wrapper's
     * error code as its message.
     */
    private boolean isRootCert(X509CertificateHolder trustAnchor) throws AnnotatedException {
        CertWrapper trust;
        try {
            trust = new CertWrapper(trustAnchor);
        } catch (CmsValidationException e) {
            throw new AnnotatedException(e.getErrorCode().toString());
        }
        return trust.isSelfSigned();
    }

    /**
     * Every root becomes a trust anchor before checkCRLs runs, so the returned node is already in
     * the checked state that the CRLNode queries require.
     */
    private CRLNode createAndVerifyNode(String crlFile, List<X509CertificateHolder> root, boolean isContainCa) throws GeneralSecurityException, AnnotatedException, CmsValidationException {
        InternalCmscbbConf conf = new InternalCmscbbConf(crlFile);
        for (X509CertificateHolder rootCertHolder : root) {
            conf.addTrustAnchor(rootCertHolder);
        }
        CRLNode crlNode = new CRLNode(isContainCa, conf);
        crlNode.checkCRLs();
        return crlNode;
    }

    /**
     * 比较两个crl
     *
     * @param updateCRLFile   新crl
     * @param originalCRLFile 老crl
     * @return 比较结果
     * @throws AnnotatedException 异常提示
     */
    public int compare(String updateCRLFile, String originalCRLFile) throws AnnotatedException, GeneralSecurityException {
        List<X509CertificateHolder> root;
        CRLNode updateCRL;
        CRLNode originalCRL;
        int status;

        try {
            // The roots are loaded once and shared, so both bundles are validated against the same
            // anchors.
            root = loadRoot();
            updateCRL = createAndVerifyNode(updateCRLFile, root, true);
            originalCRL = createAndVerifyNode(originalCRLFile, root, true);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to parse the certificate.", e);
            throw new AnnotatedException("Failed to parse the certificate.");
        } catch (CmsValidationException e) {
            throw new AnnotatedException(e.getMessage());
        }

        // A duplicate CRL issuer in either bundle returns CRL_MIX before any dates are compared.
        if (updateCRL.isHasDuplicateCrlIssuer() || originalCRL.isHasDuplicateCrlIssuer()) {
            return CRL_MIX;
        }
        status = updateCRL.compareUpdateTime(originalCRL);
        // Equal dates are broken by CRL count: an update holding 3 CRLs against an original
        // holding 2 becomes CRL_NEW, and 2 against 3 becomes CRL_OLD.
        if (status == CRL_SAME) {
            int updateCrlSize = updateCRL.getConf().getCrlMap().size();
            int oriCrlSize = originalCRL.getConf().getCrlMap().size();
            if (updateCrlSize != oriCrlSize) {
                status = updateCrlSize > oriCrlSize ? CRL_NEW : CRL_OLD;
            }
        }
        // The value 1 is CRL_NEW. When the update is newer, each issuer of the original is checked
        // against the update; in all other cases the update's issuers are checked against the
        // original. A failure in either direction turns the result into CRL_MIX.
        if (status == 1) {
            if (!originalCRL.checkCRLIssuer(updateCRL)) {
                status = CRL_MIX;
            }
        } else if (!updateCRL.checkCRLIssuer(originalCRL)) {
            status = CRL_MIX;
        }
        return status;
    }

    private List<byte[]> updateLocalList(List<X509Certificate> certs, List<X509CRL> crls, List<X509CertificateHolder> root, String localCRLFile, boolean isSaveCa) throws GeneralSecurityException, AnnotatedException, IOException, CmsValidationException {
        // The local bundle is verified with CA checks only when isSaveCa is set. It must not
        // repeat an issuer, and the update CRLs are then merged into it one by one.
        CRLNode localCrl = createAndVerifyNode(localCRLFile, root, isSaveCa);
        if (localCrl.isHasDuplicateCrlIssuer()) {
            throw new AnnotatedException("there are duplicate crls in the localCrl.");
        }
        for (X509CRL crl : crls) {
            localCrl.updateCrl(crl);
        }
        return localCrl.getUpdateCrlList(certs);
    }

    /**
     * Used when the local file is empty: all CRLs are encoded first, then, only when isContainCa
     * is set, the certificates that CrlCompareUtil.isCaCert accepts.
     */
    private List<byte[]> covertBundleToList(List<X509Certificate> certs, List<X509CRL> crls, boolean isContainCa) throws CRLException, CertificateEncodingException {
        List<byte[]> result = new ArrayList<>();
        for (X509CRL crl : crls) {
            result.add(crl.getEncoded());
        }
        if (isContainCa) {
            for (X509Certificate cert : certs) {
                if (CrlCompareUtil.isCaCert(cert)) {
                    result.add(cert.getEncoded());
                }
            }
        }
        return result;
    }

    private void updateLocalCrl(List<X509Certificate> certs, List<X509CRL> crls, List<X509CertificateHolder> roots, String localCRLFile, boolean isSaveCa) throws GeneralSecurityException, AnnotatedException, IOException, CmsValidationException {
        List<byte[]> updateCrlList;
        // An empty local file takes the update bundle as it is; otherwise the two bundles are
        // merged. Either way the file is rewritten with the resulting encodings.
        if (CommonUtil.fileIsEmpty(localCRLFile)) {
            updateCrlList = covertBundleToList(certs, crls, isSaveCa);
        } else {
            updateCrlList = updateLocalList(certs, crls, roots, localCRLFile, isSaveCa);
        }
        CommonUtil.updateFile(localCRLFile, updateCrlList);
    }

    /**
     * 更新和过滤本地Crl
     *
     * @param updateCRLFile 新crl
     * @param localCRLFile  老crl
     * @param isSaveCa      是否保存ca证书
     * @throws AnnotatedException 异常提示
     */
    public void updateLocalCrlFile(String updateCRLFile, String localCRLFile, boolean isSaveCa) throws AnnotatedException, GeneralSecurityException {
        CRLNode updateCRL;
        List<X509CertificateHolder> root;
        // Only the local file must already exist; it may be empty, which selects the copy path in
        // updateLocalCrl.
        if (updateCRLFile == null || localCRLFile == null || !new File(localCRLFile).exists()) {
            throw new AnnotatedException("file is not exsit!");
        }
        try {
            root = loadRoot();
            // The update bundle is always verified with CA checks, whatever isSaveCa says, and its
            // certificates and CRLs are what get merged.
            updateCRL = createAndVerifyNode(updateCRLFile, root, true);
            if (updateCRL.isHasDuplicateCrlIssuer()) {
                throw new AnnotatedException("there are duplicate crls in the updateCrl.");
            }
            updateLocalCrl(updateCRL.getConf().getX509Certs(), updateCRL.getConf().getX509CRLs(), root, localCRLFile, isSaveCa);
        } catch (IOException | CmsValidationException e) {
            throw new AnnotatedException(e.getMessage());
        }
    }
}
