package com.huawei.security.checkengine.exception;

/**
 * 
 * 
 *Function: MultipartCheck throw this exception, if multipart can't read this content.
 */
public class NotCheckContentException extends CheckEngineException {
    /**
     * Thrown when content cannot be read at all, such as an empty or encrypted rar or an
     * unreadable stream; unlike its sibling exceptions here, it is not final.
     */
    private static final long serialVersionUID = 1L;

    /**
     * the constructor with no parameters
     */
    public NotCheckContentException() {
        super();
    }

    /**
     * the constructor with one parameter
     * 
     * @param msg a String object
     */
    public NotCheckContentException(final String msg) {
        super(msg);
    }

    /**
     * the construct with two parameters
     * 
     * @param msg a String object
     * @param cause a Throwable object
     */
    public NotCheckContentException(final String msg, final Throwable cause) {
        // Wraps the read error as the cause.
        super(msg, cause);
    }

    /**
     * the constructor with one parameter
     * 
     * @param cause a Throwable object
     */
    public NotCheckContentException(final Throwable cause) {
        super(cause);
    }
}
