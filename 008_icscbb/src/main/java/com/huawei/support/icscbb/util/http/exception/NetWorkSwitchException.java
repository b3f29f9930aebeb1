/*
 * Subtype of DownloadException for failures while the network is switched, so any handler for
 * DownloadException also catches it.
 */
package com.huawei.support.icscbb.util.http.exception;

/**
 * 网络切换异常（内网和外网）
 *
 */
public class NetWorkSwitchException extends DownloadException {
    private static final long serialVersionUID = 5656764049059891603L;

    /**
     * The message and the cause stay null.
     */
    public NetWorkSwitchException() {

    }

    public NetWorkSwitchException(String message) {
        super(message);
    }

    public NetWorkSwitchException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetWorkSwitchException(Throwable cause) {
        super(cause);
    }
}
