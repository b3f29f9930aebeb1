/*
 * Unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package com.huawei.support.icslite.business.common.exception;

public class HoupCertException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public HoupCertException(String message) {
        // Passes a null cause so both constructors share one path.
        this(message, null);
    }

    public HoupCertException(String message, Throwable cause) {
        super(message, cause);
    }

}
