package com.huawei.security.checkengine.exception;

/**
 * 
 * Function: MultipartCheck throw this exception, if multipart check failed.
 */
public final class MultipartCheckException extends CheckEngineException {
    /**
     * Thrown when content breaks a limit, such as too many entries, too large an extracted size or
     * a rejected entry name; final, so it has no subtypes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * the constructor with no parameters
     */
    public MultipartCheckException() {
        super();
    }

    /**
     * the constructor with one parameter
     * 
     * @param msg a String object
     */
    public MultipartCheckException(final String msg) {
        super(msg);
    }

    /**
     * the construct with two parameters
     * 
     * @param msg a String object
     * @param cause a Throwable object
     */
    public MultipartCheckException(final String msg, final Throwable cause) {
        // The cause keeps the original failure, for example a rar extraction error.
        super(msg, cause);
    }

    /**
     * the constructor with one parameter
     * 
     * @param cause a Throwable object
     */
    public MultipartCheckException(final Throwable cause) {
        super(cause);
    }
}
