/*
 * Groups the inputs used to verify a library file: the paths of a CRL file, a certificate file and
 * the target file, an end index and the signature bytes. Path and index accessors are plain, while
 * the byte-array accessors copy on both the way in and the way out.
 */
package com.huawei.support.icscbb.util.libentity.dto;

public class LibVerifyDto {
    String crlFilePath;

    String crtFilePath;

    String filePath;

    long libFileEndIndex;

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

    /**
     * Returns a clone, so a caller that changes the returned array leaves the stored signature
     * intact; a null value stays null.
     */
    public byte[] getSigDataBytes() {

        if (sigDataBytes != null) {
            return sigDataBytes.clone();
        } else {
            return null;
        }
    }

    public void setSigDataBytes(byte[] sigDataBytes) {

        // Stores a copy, so later changes to the caller's array do not alter the stored signature.
        if (sigDataBytes != null) {
            this.sigDataBytes = sigDataBytes.clone();
        } else {
            this.sigDataBytes = null;
        }

    }
}
