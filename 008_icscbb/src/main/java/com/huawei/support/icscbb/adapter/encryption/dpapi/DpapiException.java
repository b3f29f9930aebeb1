package com.huawei.support.icscbb.adapter.encryption.dpapi;

/**
 * Аggregates JNA exceptions and API return codes in a single <code>DpapiException</code>.
 */
public class DpapiException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs with message and cause.
     *
     * @param message message
     * @param cause   cause
     */
    DpapiException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * This is used for argument and OS checks, where there is no underlying cause. Both
     * constructors are package-private.
     */
    DpapiException(String message) {
        super(message);
    }

}
