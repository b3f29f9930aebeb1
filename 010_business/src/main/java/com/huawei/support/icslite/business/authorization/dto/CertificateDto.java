/*
 * Carries one stored certificate record in readable form: the PEM certificate text, its private
 * key, a numeric id and the last-change time as text. CertificateConverter fills it from the
 * stored entity after decrypting the two secret fields, and turns it back into an encrypted entity
 * for saving.
 */
package com.huawei.support.icslite.business.authorization.dto;

/**
 * 证书数据传输对象
 *
 */
public class CertificateDto {

    /**
     * 数据Id
     */
    private int id;

    /**
     * 证书(PEM格式)
     */
    private String certificate;

    /**
     * 私钥
     */
    private String privateKey;

    /**
     * 上次更改时间
     */
    private String lastModifyTime;

    public int getId() {
        return id;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setCertificate(final String certificate) {
        this.certificate = certificate;
    }

    public void setPrivateKey(final String privateKey) {
        this.privateKey = privateKey;
    }

    public void setLastModifyTime(final String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
