package com.huawei.support.icslite.business.verifylib.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * CMS验证对象
 */
@Getter
@Setter
public class VerifyDto {
    /** docId */
    private String docId;
    /** 文件路径 */
    private String path;
    /** 验证结果 */
    private String verifyResult;
    /** hedex/hwics */
    private String zipSuffix;
    /** 文件末尾字符 */
    private String endCharacter;
    /** 签名长度 */
    private long cmsLength;
    /** 错误 */
    private boolean bError = false;
    /** 签名二进制 */
    private byte[] sigDataBytes;
    /** 文件大小 */
    private long fileLength;
    /** 文件结束index */
    private long libFileEndIndex;

    /**
     * is bError
     *
     * @return boolean
     */
    public boolean isbError() {
        return bError;
    }

    /**
     * set bError
     *
     * @param bError bError
     */
    public void setbError(boolean bError) {
        this.bError = bError;
    }

    /**
     * getSigDataBytes
     *
     * @return byte[]
     */
    public byte[] getSigDataBytes() {
        // Returns a copy, so callers cannot change the stored signature. A null array stays null.
        return sigDataBytes != null ? sigDataBytes.clone() : sigDataBytes;
    }

    /**
     * setSigDataBytes
     *
     * @param sigDataBytes sigDataBytes
     */
    public void setSigDataBytes(byte[] sigDataBytes) {
        if (sigDataBytes != null) {
            // Stores a copy, so later changes to the caller's array do not reach this object. Null
            // clears the field.
            this.sigDataBytes = sigDataBytes.clone();
        } else {
            this.sigDataBytes = null;
        }
    }
}
