/*
 * Subtype of DownloadException raised for the Houp download service, so any handler for
 * DownloadException also catches it.
 */
package com.huawei.support.icscbb.util.http.exception;

/**
 * 人员组织下载服务异常
 *
 */
public class HoupDownloadException extends DownloadException {
    private static final long serialVersionUID = 9214782307639578911L;

    /**
     * The message and the cause stay null.
     */
    public HoupDownloadException() {

    }

    public HoupDownloadException(String message) {
        super(message);
    }

    public HoupDownloadException(String message, Throwable cause) {
        super(message, cause);
    }

    public HoupDownloadException(Throwable cause) {
        super(cause);
    }
}
