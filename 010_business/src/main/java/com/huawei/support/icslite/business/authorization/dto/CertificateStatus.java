package com.huawei.support.icslite.business.authorization.dto;

/**
 * 证书状态
 */
public enum CertificateStatus {
    /**
     * Codes are strings, and the error code has four digits while the others have two.
     */
    ISSUING_CERTIFICATE("01", "Issuing certificate"), UPDATING_CERTIFICATE("02", "Updating certificate"),
    ISSUE_CERTIFICATE_ERROR("1001", "Issue certificate has error"), ISSUED_CERTIFICATE("00", "Certificate available"),
    LOGIN_INIT_CERTIFICATE("03", "Login init Certificate"), INIT_CERTIFICATE("99", "Init Certificate");
    private final String code;
    private final String message;

    CertificateStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the short string code, not the enum name.
     */
    public String getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}
