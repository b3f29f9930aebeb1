/*
 * Checked exception that carries only a message, raised when a proxy configuration check fails.
 */
package com.huawei.support.icslite.business.common.exception;

/**
 * 代理配置检查异常
 */
public class ProxyException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProxyException(String message) {
        super(message);
    }
}
