package com.huawei.security.checkengine.exception;

/**
 * Base exception of the check engine.
 */
public class CheckEngineException extends Exception {

    /**
     * Base of the check-engine exceptions; it extends Exception, so every subtype is checked and
     * callers must catch or declare it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * the constructor with no parameters
     */
    public CheckEngineException() {
        super();
    }

    /**
     * the constructor with one parameter
     * 
     * @param msg a String object
     */
    public CheckEngineException(final String msg) {
        super(msg);
    }

    /**
     * the construct with two parameters
     * 
     * @param msg a String object
     * @param cause a Throwable object
     */
    public CheckEngineException(final String msg, final Throwable cause) {
        // Keeps the underlying failure as the cause.
        super(msg, cause);
    }

    /**
     * the constructor with one parameter
     * 
     * @param cause a Throwable object
     */
    public CheckEngineException(final Throwable cause) {
        super(cause);
    }
}
