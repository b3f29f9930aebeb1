// Stand-in for the company's common service library: the checked exception its services throw.
package com.huawei.tools.commonlib.exception;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}
