/*
 * Subtype of DownloadException for the Support download service, so any handler for
 * DownloadException also catches it.
 */
package com.huawei.support.icscbb.util.http.exception;

/**
 * Support下载服务异常
 *
 */
public class SupportDownloadException extends DownloadException {
    private static final long serialVersionUID = 9214782307639578911L;

    /**
     * Creates the exception with a null message and a null cause.
     */
    public SupportDownloadException() {

    }

    public SupportDownloadException(String message) {
        super(message);
    }

    public SupportDownloadException(String message, Throwable cause) {
        super(message, cause);
    }

    public SupportDownloadException(Throwable cause) {
        super(cause);
    }
}
