/*
 * Pairs a generated certificate signing request string with the private key made alongside it, so
 * the key can be saved together with the signed certificate that comes back.
 */
package com.huawei.support.icslite.business.authorization.dto;

/**
 * 证书申请结果
 *
 */
public class CertificateRequestDto {

    /**
     * csr字符串
     */
    private String csr;

    /**
     * 私钥
     */
    private String privateKey;

    public String getCsr() {
        return csr;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setCsr(final String csr) {
        this.csr = csr;
    }

    public void setPrivateKey(final String privateKey) {
        this.privateKey = privateKey;
    }
}
