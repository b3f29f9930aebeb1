/*
 * Carries details taken from an HTTP response: the size, a file name, an error code, whether the
 * link supports fragment download, and the raw OkHttp headers. Each setter returns this instance,
 * so values can be set in one chain such as new HttpHeaderDto().setSize(1024).setFileName(name).
 */
package com.huawei.support.icscbb.util.http.dto;

import okhttp3.Headers;

/**
 * http请求头
 *
 */
public class HttpHeaderDto {
    /**
     * 文件长度
     */
    private long size;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 错误码
     */
    private String errCode;

    /**
     * 是否为分片下载链接
     */
    private boolean isFragmentDownloadLink;

    /**
     * 响应头
     */
    private Headers headers;

    /**
     * Zero until setSize is called.
     */
    public long getSize() {
        return size;
    }

    public HttpHeaderDto setSize(long responseSize) {
        this.size = responseSize;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public HttpHeaderDto setFileName(String responseFileName) {
        this.fileName = responseFileName;
        return this;
    }

    public String getErrCode() {
        return errCode;
    }

    public HttpHeaderDto setErrCode(String newerrCode) {
        this.errCode = newerrCode;
        return this;
    }

    /**
     * False until setFragmentDownloadLink(true) is called, because a new instance starts with
     * Java's boolean default.
     */
    public boolean isFragmentDownloadLink() {
        return isFragmentDownloadLink;
    }

    public HttpHeaderDto setFragmentDownloadLink(boolean isFdlLink) {
        this.isFragmentDownloadLink = isFdlLink;
        return this;
    }

    public Headers getHeaders() {
        return headers;
    }

    public HttpHeaderDto setHeaders(Headers responseHeaders) {
        this.headers = responseHeaders;
        return this;
    }
}
