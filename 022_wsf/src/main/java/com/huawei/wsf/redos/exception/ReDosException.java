package com.huawei.wsf.redos.exception;

/**
 * itsec-regex-redos 自定义异常
 */
public class ReDosException extends RuntimeException {
    /**
     * The constructor.
     */
    public ReDosException() {
    }

    /**
     * The constructor.
     *
     * @param message message
     */
    public ReDosException(String message) {
        super(message);
    }

    /**
     * Fixed serial version so serialized instances stay compatible between builds of this class.
     */
    private static final long serialVersionUID = 1023009828667029212L;
}
