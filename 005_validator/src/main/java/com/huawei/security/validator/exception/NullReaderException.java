/*
 * Unchecked exception with an optional message, so callers are not required to declare or catch
 * it.
 */
package com.huawei.security.validator.exception;

/**
 * Null Reader Exception Class
 */
public class NullReaderException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NullReaderException() {
        super();
    }

    public NullReaderException(String message) {
        super(message);
    }

}
