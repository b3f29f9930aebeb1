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
 * CRL Comparison Result Class
 */
public class CRLCompare {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CRLCompare.class);

    /**
     * CRL Same
     */
    public static final int CRL_SAME = 0;

    /**
     * New CRL.
     */
    public static final int CRL_NEW = 1;

    /**
     * Old CRL
     */
    public static final int CRL_OLD = 2;

    /**
     * Comparisons cannot be performed.
     */
    public static final int CRL_MIX = 3;

    static {
        // Runs once per class load. Security.addProvider does nothing if a provider with the same
        // name is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    private final List<String> crtFiles = new ArrayList<>();
    private final List<byte[]> crtDatas = new ArrayList<>();

    /**
     * CRL Trust anchor
     *
     * @param data certificate data
     */
    public CRLCompare(byte[] data) {
        // The array is cloned, so later changes by the caller do not reach the stored anchor. A
        // null array throws NullPointerException.
        crtDatas.add(data.clone());
    }

    /**
     * constructor
     */
    public CRLCompare() {
    }

    /**
     * CRL Trust anchor
     *
     * @param crtFile certificate file
     */
    public CRLCompare(String crtFile) {
        // A null file is ignored, so this behaves like the no-argument constructor.
        if (crtFile != null) {
            crtFiles.add(crtFile);
        }
    }

    /**
     * load trust anchor by file
     *
     * @param crtFile certificate file
     */
    public void addCrtFile(String crtFile) {
        if (crtFile != null) {
            crtFiles.add(crtFile);
        }
    }

    /**
     * load trust anchor by data
     *
     * @param crtData certificate data
     */
    public void addCrtData(byte[] crtData) {
        if (crtData != null && crtData.length != 0) {
            // Null and empty arrays are ignored. The array is stored without a copy, so the caller
            // must not change it afterwards.
            crtDatas.add(crtData);
        }
    }

    /**
     * Load the trust anchor CA certificate
     *
     * @return trust anchor CA certificate
     * @throws GeneralSecurityException       Failed to read the certificate file
     * @throws AnnotatedException             Certificate setting has conflict
     * @throws IOException                    Failed to parse the certificate
     */
    private List<X509CertificateHolder> loadRoot() throws GeneralSecurityException,
            AnnotatedException, IOException {
        // With no anchors configured, loading fails instead of returning an empty list.
        if (crtFiles.isEmpty() && crtDatas.isEmpty()) {
            throw new AnnotatedException("Certificate setting has conflict.");
        }

        List<X509CertificateHolder> certs = new ArrayList<>();
        for (String crtFile : crtFiles) {
            X509CertificateHolder cert = FileToX509.readCertHolder(crtFile);
            // Certificates that are not self-signed are skipped silently, so the result can be
            // empty even when input was given.
            if (isRootCert(cert)) {
                certs.add(cert);
            }
        }

        for (byte[] crtData : crtDatas) {
            // Data entries are parsed with readCertBuf and re-encoded into a holder, so both
            // sources yield the same holder type.
            X509CertificateHolder cert = new X509CertificateHolder(FileToX509
                    .readCertBuf(crtData).getEncoded());
            if (isRootCert(cert)) {
                certs.add(cert);
            }
        }
        return certs;
    }

    /**
     * Check the CA certificate
     *
     * @param trustAnchor certHolder
     * @return is ca
     * @throws AnnotatedException             Failed to parse the certificate
     */
    private boolean isRootCert(X509CertificateHolder trustAnchor) throws AnnotatedException {
        CertWrapper trust = null;
        try {
            // A parse failure surfaces only as the error code text.
            trust = new CertWrapper(trustAnchor);
        } catch (CmsValidationException e) {
            throw new AnnotatedException(e.getErrorCode().toString());
        }
        return trust.isSelfSigned();
    }

    /**
     * create crl node
     *
     * @param crlFile  crl's crt file
     * @param root     trust anchor CA certificate
     * @param isContainCa is contain CA
     * @return crl node with verify
     * @throws GeneralSecurityException Failed to read the certificate file
     * @throws AnnotatedException            Certificate setting has conflict
     * @throws CmsValidationException    Failed to parse the certificate
     */
    private CRLNode createAndVerifyNode(String crlFile, List<X509CertificateHolder> root,
                                        boolean isContainCa) throws GeneralSecurityException,
            AnnotatedException, CmsValidationException {
        // Each node gets its own configuration, holding every loaded root as a trust anchor.
        InternalCmscbbConf conf = new InternalCmscbbConf(crlFile);
        for (X509CertificateHolder rootCertHolder : root) {
            conf.addTrustAnchor(rootCertHolder);
        }
        CRLNode crlNode = new CRLNode(isContainCa, conf);
        // CRLs are checked on creation, so every node returned from here has already been
        // verified.
        crlNode.checkCRLs();
        return crlNode;
    }

    /**
     * Comparing the CRL version is used to check whether the latest version is checked
     *
     * @param updateCRLFile   New version crl file
     * @param originalCRLFile Old version crl file
     * @return comparison result,
     * @throws GeneralSecurityException Internal error
     * @throws AnnotatedException Parse crl error
     */
    public int compare(String updateCRLFile, String originalCRLFile) throws AnnotatedException,
            GeneralSecurityException {
        CRLNode updateCRL = null;
        CRLNode originalCRL = null;

        try {
            List<X509CertificateHolder> root = loadRoot();
            // Both bundles are verified against the same roots, with CA certificates included.
            updateCRL = createAndVerifyNode(updateCRLFile, root, true);
            originalCRL = createAndVerifyNode(originalCRLFile, root, true);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to parse the certificate.", e);
            throw new AnnotatedException("Failed to parse the certificate.");
        } catch (CmsValidationException e) {
            throw new AnnotatedException(e.getMessage());
        }

        // A bundle with more than one CRL from the same issuer cannot be ordered, so the result is
        // CRL_MIX before any time is compared.
        if (updateCRL.isHasDuplicateCrlIssuer() || originalCRL.isHasDuplicateCrlIssuer()) {
            return CRL_MIX;
        }

        int status = updateCRL.compareUpdateTime(originalCRL);
        if (status == CRL_SAME) {
            // Same update time: the bundle holding more CRLs counts as the newer one.
            int updateCrlSize = updateCRL.getConf().getCrlMap().size();
            int oriCrlSize = originalCRL.getConf().getCrlMap().size();
            // Example: equal update times with 3 CRLs against 2 gives CRL_NEW; 2 against 3 gives
            // CRL_OLD; equal counts stay CRL_SAME.
            if (updateCrlSize != oriCrlSize) {
                status = updateCrlSize > oriCrlSize ? CRL_NEW : CRL_OLD;
            }
        }

        // Possibility of mixed crl
        if (status == CRL_NEW) {
            // For CRL_NEW the original node checks the update's issuers. For every other status,
            // including CRL_MIX from the time comparison, the update node checks the original's. A
            // failed check turns the result into CRL_MIX.
            if (!originalCRL.checkCRLIssuer(updateCRL)) {
                status = CRL_MIX;
            }
        } else {
            if (!updateCRL.checkCRLIssuer(originalCRL)) {
                status = CRL_MIX;
            }
        }
        return status;
    }

    /**
     * @param certs     cert data list from bundle
     * @param crls      crl data list from bundle
     * @param root      trust anchor CA certificate
     * @param localCRLFile local file
     * @param isSaveCa    is save ca
     * @return updated crl list
     * @throws GeneralSecurityException     Internal error
     * @throws AnnotatedException                Parse crl error
     * @throws IOException               Failed to read the crl file
     * @throws CmsValidationException        other error
     */
    private List<byte[]> updateLocalList(List<X509Certificate> certs, List<X509CRL> crls,
                                         List<X509CertificateHolder> root, String localCRLFile,
                                         boolean isSaveCa) throws GeneralSecurityException,
            AnnotatedException, IOException, CmsValidationException {
        CRLNode localCrl = createAndVerifyNode(localCRLFile, root, isSaveCa);
        // Duplicate issuers in the local file abort the update instead of being merged.
        if (localCrl.isHasDuplicateCrlIssuer()) {
            throw new AnnotatedException("there are duplicate crls in the localCrl.");
        }

        // Bundle CRLs are applied one at a time in list order before the merged list is built.
        for (X509CRL crl : crls) {
            localCrl.updateCrl(crl);
        }
        return localCrl.getUpdateCrlList(certs);
    }

    /**
     * Used only for an empty local file. CRLs come first, then the bundle's CA certificates, but
     * only when isContainCa is set. Nothing is merged or compared here.
     */
    private List<byte[]> covertBundleToList(List<X509Certificate> certs, List<X509CRL> crls, boolean isContainCa)
            throws CRLException, CertificateEncodingException {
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

    /**
     * update local crl file.
     *
     * @param certs    cert data list from bundle
     * @param crls     crl data list from bundle
     * @param roots    trust anchor CA certificate
     * @param localCRLFile local crl file
     * @param isSaveCa   is save ca
     * @throws GeneralSecurityException      Internal error
     * @throws AnnotatedException                 crl has error
     * @throws IOException                Failed to read the crl file
     * @throws CmsValidationException other error
     */
    private void updateLocalCrl(List<X509Certificate> certs, List<X509CRL> crls,
                                List<X509CertificateHolder> roots, String localCRLFile,
                                boolean isSaveCa) throws GeneralSecurityException,
            AnnotatedException, IOException, CmsValidationException {
        List<byte[]> updateCrlList;
        // An empty local file takes the bundle as it is; otherwise the bundle is merged into the
        // local content.
        if (CommonUtil.fileIsEmpty(localCRLFile)) {
            updateCrlList = covertBundleToList(certs, crls, isSaveCa);
        } else {
            updateCrlList = updateLocalList(certs, crls, roots, localCRLFile, isSaveCa);
        }

        // The file is rewritten with the full list in both cases.
        CommonUtil.updateFile(localCRLFile, updateCrlList);
    }

    /**
     * Base crl file, Updating the local CRL file to the latest version
     *
     * @param updateCRLFile Updated crl file
     * @param localCRLFile  Local crl file
     * @param isSaveCa     is save ca
     * @throws AnnotatedException           crl has error
     * @throws GeneralSecurityException Internal error
     */
    public void updateLocalCrlFile(String updateCRLFile, String localCRLFile
            , boolean isSaveCa) throws AnnotatedException, GeneralSecurityException {
        // The local file must already exist, though it may be empty. The update file is only
        // checked for null here.
        if (updateCRLFile == null || localCRLFile == null || !(new File(localCRLFile)).exists()) {
            throw new AnnotatedException("file is not exsit!");
        }

        try {
            List<X509CertificateHolder> root = loadRoot();
            // The update bundle is always verified with CA certificates included. isSaveCa affects
            // only the local node and the output.
            CRLNode updateCRL = createAndVerifyNode(updateCRLFile, root, true);
            if (updateCRL.isHasDuplicateCrlIssuer()) {
                throw new AnnotatedException("there are duplicate crls in the updateCrl.");
            }
            updateLocalCrl(updateCRL.getConf().getX509Certs(), updateCRL.getConf().getX509CRLs(),
                    root, localCRLFile, isSaveCa);
        } catch (IOException | CmsValidationException e) {
            // The cause is not chained; only its message is kept.
            throw new AnnotatedException(e.getMessage());
        }
    }
}
