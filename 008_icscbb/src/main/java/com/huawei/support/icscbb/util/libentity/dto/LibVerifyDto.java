/*
 * Carries the inputs of one signature check: the CRL and certificate paths, the path of the file
 * to check, an end index within it and the raw signature bytes. The accessors copy the signature
 * array on the way in and out, so a caller changing its own array afterwards does not alter the
 * stored one.
 */
package com.huawei.support.icscbb.util.libentity.dto;

import org.springframework.lang.Nullable;

/*
 * @功  能 :ICS CBB库验签对象。
 *
 */
public class LibVerifyDto {
    /**
     * crl文件路径。
     */
    String crlFilePath;
    /**
     * crt文件路径。
     */
    String crtFilePath;

    /**
     * 待校验的文件路径。
     */
    String filePath;
    /**
     * 待校验文件的结束索引。
     */
    long libFileEndIndex;
    /**
     * 签名数据。
     */
    byte[] sigDataBytes;

    public String getCrlFilePath() {
        return crlFilePath;
    }

    public void setCrlFilePath(String crlFilePath) {
        this.crlFilePath = crlFilePath;
    }

    public String getCrtFilePath() {
        return crtFilePath;
    }

    public void setCrtFilePath(String crtFilePath) {
        this.crtFilePath = crtFilePath;
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getLibFileEndIndex() {
        return libFileEndIndex;
    }

    public void setLibFileEndIndex(long libFileEndIndex) {
        this.libFileEndIndex = libFileEndIndex;
    }

    @Nullable
    public byte[] getSigDataBytes() {
        // An unset signature comes back as a new empty array rather than null, and a set one as a
        // fresh copy.
        return sigDataBytes != null ? sigDataBytes.clone() : new byte[0];
    }

    public void setSigDataBytes(byte[] sigDataBytes) {
        if (sigDataBytes != null) {
            this.sigDataBytes = sigDataBytes.clone();
        } else {
            this.sigDataBytes = null;
        }
    }
}
