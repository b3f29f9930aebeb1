package com.huawei.security.validator.exception;

/**
 * Raised when a validator, its configuration or its rule files cannot be used.
 */
public class ValidateException extends Exception {
    private static final long serialVersionUID = 1L;

    public ValidateException() {
        super();
    }

    public ValidateException(String message) {
        super(message);
    }

    public ValidateException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidateException(Throwable cause) {
        super(cause);
    }
}
