package com.huawei.security.validator.validation.exception;

/**
 * Description: the exception in this component. <br>
 *
 */
public class WSFValidationCheckException extends RuntimeException {
    /**
     * Extends RuntimeException, so callers need not declare or catch it; the fixed
     * serialVersionUID keeps serialized forms compatible across rebuilds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * constructor.
     */
    public WSFValidationCheckException() {
    }

    /**
     * constructor.
     *
     * @param message <br>
     */
    public WSFValidationCheckException(String message) {
        super(message);
    }

    /**
     * constructor.
     *
     * @param message <br>
     * @param cause   <br>
     */
    public WSFValidationCheckException(String message, Throwable cause) {
        super(message, cause);
    }
}
