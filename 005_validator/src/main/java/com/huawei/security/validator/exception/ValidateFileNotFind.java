/*
 * Checked exception that holds only an optional message, with no cause or extra data.
 */
package com.huawei.security.validator.exception;

public class ValidateFileNotFind extends Exception{
    private static final long serialVersionUID = 1L;

    public ValidateFileNotFind() {
    }

    public ValidateFileNotFind(String message) {
        super(message);
    }
}
