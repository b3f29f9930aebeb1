package com.huawei.security.checkengine.exception;

/**
 * The rule engine configuration or its rule files cannot be loaded.
 */
public class RuleLoadingException extends CheckEngineException {
    private static final long serialVersionUID = 1L;

    public RuleLoadingException() {
        super();
    }

    public RuleLoadingException(final String msg) {
        super(msg);
    }

    public RuleLoadingException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

    public RuleLoadingException(final Throwable cause) {
        super(cause);
    }
}
