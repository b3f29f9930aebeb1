package com.huawei.support.icscbb.verify.util;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.jce.provider.AnnotatedException;

/**
 * Certificate List on CBB API
 */
public class CertCtx {

    /**
     * The signature comes from sigFile or sigData, and the source from srcFile or srcInputStream.
     */
    private String sigFile;
    private byte[] sigData;
    private String srcFile;
    private InputStream srcInputStream;
    private long startIndex;
    private long endIndex;
    private List<String> crtFiles = new ArrayList<>();
    private List<byte[]> crtDatas = new ArrayList<>();
    private List<String> crlFiles = new ArrayList<>();
    private List<byte[]> crlDatas = new ArrayList<>();
    private Set<String> signatureType = new HashSet<>();

    /**
     * Setting the signature file name
     *
     * @param sigFile Signature file name
     */
    public void setSigFile(String sigFile) {
        this.sigFile = sigFile;
    }

    /**
     * get signature data
     *
     * @return get signature data
     * @throws AnnotatedException Failed to obtain the signature data
     */
    public byte[] getSigData() throws AnnotatedException {
        if (sigFile == null && sigData == null) {
            throw new AnnotatedException("signature data is null, pls set signature data");
        }

        // When both are set, the file takes precedence over the data.
        if (sigFile != null) {
            return FileToX509.readSigFile(sigFile);
        }

        return FileToX509.readSigData(sigData);
    }

    /**
     * Setting the signature file binary data
     *
     * @param sigData Signature file binary data
     */
    public void setSigData(byte[] sigData) {
        // The array is copied; a null argument throws NullPointerException.
        this.sigData = sigData.clone();
    }

    /**
     * get the path of the file to be verified
     *
     * @return path of the file to be verified
     */
    public String getSrcFile() {
        return srcFile;
    }

    /**
     * Set the path of the file to be verified.
     *
     * @param srcFile Name of the file to be verified,
     *                (including the path of the file to be verified)
     */
    public void setSrcFile(String srcFile) {
        this.srcFile = srcFile;
    }

    /**
     * Obtains processable file data
     *
     * @return processable source data
     * @throws AnnotatedException Verify file data null
     */
    public CMSProcessable getSrcData() throws AnnotatedException {
        if (srcFile == null && srcInputStream == null) {
            throw new AnnotatedException("src data is null, pls set src data");
        }
        CMSProcessable data;
        // When both are set, the stream takes precedence over the file, the opposite of the
        // signature rule.
        if (srcInputStream == null) {
            data = new CMSProcessableFile(new File(srcFile));
        } else {
            data = new CMSProcessableInputStreamImpl(srcInputStream, startIndex, endIndex);
        }

        return data;
    }

    /**
     *  load source stream
     *
     * @param in file stream
     * @param startIndex verify start index
     * @param endIndex   verify end index
     */
    public void setSrcInputStream(InputStream in, long startIndex, long endIndex) {
        // The stream is held as given, not copied. reset drops it without closing it, so the
        // caller keeps ownership.
        srcInputStream = in;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * Certificate file list
     *
     * @return Certificate file list
     */
    public List<String> getCrtFiles() {
        // These getters return the live lists. Entries are added through them, and reset clears
        // them.
        return crtFiles;
    }

    /**
     * Certificate data list
     *
     * @return Certificate data list
     */
    public List<byte[]> getCrtDatas() {
        return crtDatas;
    }

    /**
     * crl file list
     *
     * @return crl file list
     */
    public List<String> getCrlFiles() {
        return crlFiles;
    }

    /**
     * crl data list
     *
     * @return crl data list
     */
    public List<byte[]> getCrlDatas() {
        return crlDatas;
    }

    SignatureType getSignatureType() {
        // Release signing wins whenever its OID is in the set, even if other purposes were added.
        if (signatureType.contains(HuaweiObjectIdentifiers.ID_HW_KP_RELEASE_SIGNING.toString())) {
            return SignatureType.RELEASE_SIGNATURE;
        }

        return SignatureType.INTEGRITY_SIGNATURE;
    }

    /**
     * Set the signature type during verification
     *
     * @param signatureType Signature type, refer to SignatureType.
     */
    public void setSignatureType(SignatureType signatureType) {
        // Any other type adds nothing, leaving integrity signing as the result of
        // getSignatureType.
        if (signatureType == SignatureType.RELEASE_SIGNATURE) {
            this.signatureType.add(HuaweiObjectIdentifiers.ID_HW_KP_RELEASE_SIGNING.toString());
        }
    }

    /**
     * Extra purpose OIDs share the set with the release OID, so adding one also replaces the
     * code-signing default.
     */
    public void addExpectedPurposeId(String oid) {
        this.signatureType.add(oid);
    }

    Set<String> getSignatureOId() {
        // An empty set means code signing is expected. The default is a fresh set, while the
        // non-empty case returns the live set.
        if (signatureType.isEmpty()) {
            return new HashSet<String>(Arrays.asList(KeyPurposeId.id_kp_codeSigning.toString()));
        }

        return signatureType;
    }

    /**
     * clear file list
     */
    public void reset() {
        // Restores the state of a new instance so the context can be reused.
        sigFile = null;
        sigData = null;
        srcFile = null;
        srcInputStream = null;
        startIndex = 0;
        endIndex = 0;
        crtFiles.clear();
        crtDatas.clear();
        crlFiles.clear();
        crlDatas.clear();
        signatureType.clear();
    }
}
