/*
 * Carries one validation error as three plain strings. The two-argument constructor leaves
 * errorCode null until setErrorCode is called, and toString prints all three fields, with null
 * shown as "null", for logging.
 */
package com.huawei.security.validator.bean;

/**
 * One validation error: the key the page reads, the message shown and the validator code.
 */
public class ErrorMessage {
    private String errorKey;

    private String errorMessage;

    /**
     * Neither constructor sets this field; only setErrorCode fills it.
     */
    private String errorCode;

    public ErrorMessage() {
    }

    public ErrorMessage(String errorKey, String errorMessage) {
        this.errorKey = errorKey;
        this.errorMessage = errorMessage;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ErrorMessage [errorKey=" + errorKey + ", errorMessage=" + errorMessage + ", errorCode=" + errorCode
            + "]";
    }
}
