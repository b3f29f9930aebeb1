// Stand-in for the web-server SSO client library: its checked sign-in failure.
package com.huawei.his.idaas.sso.core.exception;

public class BusinessException extends Exception {
    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }
}
