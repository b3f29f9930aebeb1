/*
 * Unchecked exception for SSL-related failures, so callers need not declare or catch it.
 */
package com.huawei.support.icscbb.util.http.exception;

/**
 * 自定义ssl异常
 *
 */
public class CustomSslException extends RuntimeException {
    private static final long serialVersionUID = 1428534892367873877L;

    /**
     * Leaves both the message and the cause null.
     */
    public CustomSslException() {

    }

    public CustomSslException(String message) {
        super(message);
    }

    public CustomSslException(String message, Throwable cause) {
        super(message, cause);
    }

    public CustomSslException(Throwable cause) {
        super(cause);
    }
}
