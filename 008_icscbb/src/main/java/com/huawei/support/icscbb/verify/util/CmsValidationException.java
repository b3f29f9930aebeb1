/*
 * An Exception that carries a CmscbbErr code and an optional detail text for validation failures.
 */
package com.huawei.support.icscbb.verify.util;

/**
 * Validation exception that carries error code.
 *
 */
public class CmsValidationException extends Exception {
    private static final long serialVersionUID = -5766013182155635522L;

    private CmscbbErr errorCode;

    private String errorMessage;

    /**
     * Message is the code's text alone, e.g. OK gives "OK(0)"; errorMessage stays null.
     */
    public CmsValidationException(CmscbbErr errorCode) {
        super(errorCode.toString());
        this.errorCode = errorCode;
    }

    public CmsValidationException(CmscbbErr errorCode, String errorMessage) {
        // Message joins code and detail with ": ", as in "PKI_CERT_DECODE(88200008): detail".
        super((errorCode.toString() + ": " + errorMessage));
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public CmscbbErr getErrorCode() {
        return errorCode;
    }

    /**
     * Setters leave the message built at construction unchanged.
     */
    public void setErrorCode(CmscbbErr errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
