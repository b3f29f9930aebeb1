package com.huawei.security.checkengine.exception;

/**
 * *Function:The exception is thrown when failed to check bad request.
 */
public final class BadRequestCheckException extends CheckEngineException {
    /**
     * Kept at 1 so serialized instances stay readable while the class shape is unchanged; as a
     * CheckEngineException it is checked and must be declared by throwers.
     */
    private static final long serialVersionUID = 1L;

    /**
     * the constructor with no parameters
     */
    public BadRequestCheckException() {
        super();
    }

    /**
     * the constructor with one parameter
     * 
     * @param msg
     *            a String object
     */
    public BadRequestCheckException(final String msg) {
        super(msg);
    }

    /**
     * the construct with two parameters
     * 
     * @param msg
     *            a String object
     * @param cause
     *            a Throwable object
     */
    public BadRequestCheckException(final String msg, final Throwable cause) {
        // The cause is kept so the underlying failure stays in the stack trace.
        super(msg, cause);
    }

    /**
     * the constructor with one parameter
     * 
     * @param cause
     *            a Throwable object
     */
    public BadRequestCheckException(final Throwable cause) {
        super(cause);
    }
}
