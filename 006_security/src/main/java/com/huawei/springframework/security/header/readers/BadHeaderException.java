package com.huawei.springframework.security.header.readers;

import org.springframework.security.access.AccessDeniedException;

/**
 * Bad Header Exception. This class will be thrown by {@link HeaderReader} when a
 * proscribed values found in a HTTP header.
 */
public class BadHeaderException extends AccessDeniedException {
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -3873867921461925317L;

    /**
     * Create a new instance of <code>BadHeaderException</code>
     * @param message the detail message
     */
    public BadHeaderException(String message) {
        super(message);
    }
}
