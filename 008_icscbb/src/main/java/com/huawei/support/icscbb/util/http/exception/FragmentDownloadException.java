/*
 * Signals a failure in fragment download as a subtype of DownloadException, so any handler for
 * DownloadException also catches it.
 */
package com.huawei.support.icscbb.util.http.exception;

/**
 * 分片下载异常
 *
 */
public class FragmentDownloadException extends DownloadException {
    private static final long serialVersionUID = 933188481544202875L;

    /**
     * Creates the exception with a null message and cause.
     */
    public FragmentDownloadException() {

    }

    public FragmentDownloadException(String message) {
        super(message);
    }

    public FragmentDownloadException(String message, Throwable cause) {
        super(message, cause);
    }

    public FragmentDownloadException(Throwable cause) {
        super(cause);
    }
}
