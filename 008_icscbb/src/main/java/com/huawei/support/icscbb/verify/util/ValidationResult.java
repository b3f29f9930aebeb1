/*
 * Holds a CmscbbErr code and a message, both null by default. Its setters return the instance so
 * calls can be chained.
 */
package com.huawei.support.icscbb.verify.util;

public class ValidationResult {
    private CmscbbErr errorCode;
    private String errorMessage;

    public ValidationResult() {
        this(null, null);
    }

    public ValidationResult(CmscbbErr errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public CmscbbErr getErrorCode() {
        return errorCode;
    }

    public ValidationResult setErrorCode(CmscbbErr errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ValidationResult setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    /**
     * The message is appended whenever the code is not OK, including when the code is still null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Return code: ").append(errorCode);
        if (errorCode != CmscbbErr.OK) {
            sb.append(System.lineSeparator()).append("Error message: ")
                    .append(errorMessage);
        }
        return sb.toString();
    }
}
