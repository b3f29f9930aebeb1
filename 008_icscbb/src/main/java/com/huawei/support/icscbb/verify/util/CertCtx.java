/*
 * Mutable holder of one verification's inputs: certificate and CRL sources as paths or bytes, the
 * signature as a path or bytes, the signed content as a path or a stream range, and the expected
 * key purposes. The getters choose between alternatives, a signature path winning over signature
 * bytes and a content stream over a content path. reset returns every field to its empty state for
 * reuse.
 */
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
 * 证书配置上下文，包括证书配置，证书撤销列表配置，签名数据配置，源数据配置，签名类型配置
 * <p>
 *
 */
public class CertCtx {

    /**
     * The four source lists are returned live by their getters, so callers fill them by adding to
     * the returned list.
     */
    private final List<String> crtFiles = new ArrayList<>();

    private final List<byte[]> crtDatas = new ArrayList<>();

    private final List<String> crlFiles = new ArrayList<>();

    private final List<byte[]> crlDatas = new ArrayList<>();

    /**
     * Expected key purpose OIDs as strings; both setSignatureType and addExpectedPurposeId add to
     * this set.
     */
    private final Set<String> signatureType = new HashSet<>();

    private String sigFile;

    private byte[] sigData;

    private String srcFile;

    private InputStream srcInputStream;

    private long startIndex;

    private long endIndex;

    /**
     * 设置签名文件路径<br>
     *
     * @param sigFile 签名文件的路径
     */
    public void setSigFile(String sigFile) {
        this.sigFile = sigFile;
    }

    /**
     * 获取签名数据
     *
     * @return 签名数据文件
     * @throws AnnotatedException 签名数据文件异常
     */
    public byte[] getSigData() throws AnnotatedException {
        // When both are set, the file wins and the stored bytes are ignored.
        if (sigFile == null && sigData == null) {
            throw new AnnotatedException("signature data is null, pls set signature data");
        }
        if (sigFile != null) {
            return FileToX509.readSigFile(sigFile);
        }
        return FileToX509.readSigData(sigData);
    }

    /**
     * 设置SigData
     *
     * @param sigData 签名数据
     */
    public void setSigData(byte[] sigData) {
        // Stores a copy, so later changes to the caller's array do not reach the context; a null
        // array throws.
        this.sigData = sigData.clone();
    }

    /**
     * 获取源文件
     *
     * @return 源文件路径
     */
    public String getSrcFile() {
        return srcFile;
    }

    /**
     * 设置源文件<br>
     *
     * @param srcFile 源文件路径
     */
    public void setSrcFile(String srcFile) {
        this.srcFile = srcFile;
    }

    /**
     * 获取源文件数据
     *
     * @return 源文件数据
     * @throws AnnotatedException 获取源文件数据异常
     */
    public CMSProcessable getSrcData() throws AnnotatedException {
        // A stream, when set, wins over srcFile. Each call builds a new processable, and the
        // stream variant is given startIndex and endIndex.
        if (srcFile == null && srcInputStream == null) {
            throw new AnnotatedException("src data is null, pls set src data");
        }
        CMSProcessable data;
        if (srcInputStream == null) {
            data = new CMSProcessableFile(new File(srcFile));
        } else {
            data = new CMSProcessableInputStreamImpl(srcInputStream, startIndex, endIndex);
        }
        return data;
    }

    /**
     * 源数据指定输入流，包括指定书的起始位置和结束位置
     *
     * @param in    输入流
     * @param startIndex    起始位置
     * @param endIndex    结束位置
     */
    public void setSrcInputStream(InputStream in, long startIndex, long endIndex) {
        // srcFile is left as it is, but getSrcData prefers the stream.
        this.srcInputStream = in;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * 获取证书文件列表。
     *
     * @return 证书文件列表
     */
    public List<String> getCrtFiles() {
        return crtFiles;
    }

    /**
     * 获取证书数据列表。
     *
     * @return 证书数据列表
     */
    public List<byte[]> getCrtDatas() {
        return crtDatas;
    }

    /**
     * 获取证书注销列表文件列表。
     *
     * @return 证书注销列表文件列表
     */
    public List<String> getCrlFiles() {
        return crlFiles;
    }

    /**
     * 获取证书注销列表数据列表。
     *
     * @return 证书注销列表文件数据列表
     */
    public List<byte[]> getCrlDatas() {
        return crlDatas;
    }

    /**
     * get signature type
     *
     * @return SignatureType
     */
    SignatureType getSignatureType() {
        // Release is chosen whenever the release-signing OID is present, including when it was
        // added through addExpectedPurposeId.
        if (signatureType.contains(HuaweiObjectIdentifiers.ID_HW_KP_RELEASE_SIGNING.toString())) {
            return SignatureType.RELEASE_SIGNATURE;
        }
        return SignatureType.INTEGRITY_SIGNATURE;
    }

    /**
     * 设置签名类型<br>
     *
     * @param signatureType 签名类型
     */
    public void setSignatureType(SignatureType signatureType) {
        // Only a release type changes the set; any other type leaves it as it is, so an earlier
        // release OID still stands.
        if (signatureType == SignatureType.RELEASE_SIGNATURE) {
            this.signatureType.add(HuaweiObjectIdentifiers.ID_HW_KP_RELEASE_SIGNING.toString());
        }
    }

    /**
     * addExpectedPurposeId
     *
     * @param oid 对象标示符
     */
    public void addExpectedPurposeId(String oid) {
        signatureType.add(oid);
    }

    /**
     * get signInfo Oid
     *
     * @return signature Others
     */
    public Set<String> getSignatureOId() {
        // An empty set yields a new set holding only the code-signing purpose; otherwise the live
        // set is returned.
        if (signatureType.isEmpty()) {
            return new HashSet<>(Arrays.asList(KeyPurposeId.id_kp_codeSigning.toString()));
        }
        return signatureType;
    }

    /**
     * 恢复成初始状态以下为初始值<br>
     * sigfile,sigdata,srcfile,srcInputStream为null<br>
     * crtfiles,crtdatas,crlfiles,crldatas被清空<br>
     * startIndex,endIndex 为0<br>
     * signatureType 认为时集成签名<br>
     */
    public void reset() {
        this.sigFile = null;
        this.sigData = null;
        this.srcFile = null;
        this.srcInputStream = null;
        this.startIndex = 0;
        this.endIndex = 0;
        this.crtFiles.clear();
        this.crtDatas.clear();
        this.crlFiles.clear();
        this.crlDatas.clear();
        // With the set cleared, getSignatureOId falls back to code signing and getSignatureType to
        // integrity.
        this.signatureType.clear();
    }
}
