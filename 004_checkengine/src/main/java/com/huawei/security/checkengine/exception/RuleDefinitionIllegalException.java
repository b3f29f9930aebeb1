package com.huawei.security.checkengine.exception;

/**
 * *Function:failure to define rules, an error is shown if a rule definition
 * is illegal.
 */
public final class RuleDefinitionIllegalException extends
        RuleLoadingException {
    /**
     * IDENTIFIER
     */
    private static final long serialVersionUID = 9218156452153190116L;

    /**
     * the constructor with no parameters
     */
    public RuleDefinitionIllegalException() {
        // Subtype of RuleLoadingException, so handlers for that type also receive this one; the
        // class is final.
        super();
    }

    /**
     * the constructor with one parameter
     * 
     * @param msg
     *            a String object
     */
    public RuleDefinitionIllegalException(final String msg) {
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
    public RuleDefinitionIllegalException(final String msg,
            final Throwable cause) {
        // Keeps the underlying parsing failure as the cause so it is not lost.
        super(msg, cause);
    }

    /**
     * the constructor with one parameter
     * 
     * @param cause
     *            a Throwable object
     */
    public RuleDefinitionIllegalException(final Throwable cause) {
        super(cause);
    }
}
