package com.huawei.support.icscbb.util.http.exception;

/**
 * 网络请求或下载失败
 *
 */
public class DownloadException extends Exception {
    private static final long serialVersionUID = -3177526934361547218L;

    public DownloadException() {
    }

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }

    public DownloadException(Throwable cause) {
        super(cause);
    }
}
