// Stand-in for the web-server SSO client library: its unchecked SSO failure.
package com.huawei.his.idaas.sso.core.exception;

public class SsoException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SsoException(String message) {
        super(message);
    }
}
