package com.huawei.security.validator.exception;

/**
 * Checked, and no constructor takes a cause, so an underlying exception cannot be chained.
 */
public class XMLConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor Method
     */
    public XMLConfigException() {
        super();
    }

    /**
     * Constructor Method
     * 
     * @param message
     *            Information About Exceptions to Be Stored
     */
    public XMLConfigException(String message) {
        super(message);
    }
}
