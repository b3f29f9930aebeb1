/*
 * Holds the settings for one HTTP call made with OkHttp: the client, target URL, media type, proxy
 * host, port and credentials, a start and end position for a fragment download, an asynchronous
 * response callback, form parameters, headers and a raw body. HttpClientDto has no setters, so its
 * fields are filled only by Builder.build, which copies each builder field onto a fresh instance.
 * newBuilder goes the other way and seeds a Builder from an existing dto, so a caller can change a
 * few fields and build a variant. Both directions copy references only, so the client, the
 * callback and the maps end up shared.
 */
package com.huawei.support.icscbb.util.http.dto;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.OkHttpClient;

/**
 * http客户端
 *
 */
public class HttpClientDto {
    /**
     * http客户端
     */
    private OkHttpClient httpClient;

    /**
     * 请求地址
     */
    private String url;

    /**
     * 响应类型
     */
    private String mediaType;

    /**
     * 代理端口
     */
    private String proxyPort;

    /**
     * 代理主机
     */
    private String proxyHost;

    /**
     * 代理用户名
     */
    private String proxyUserName;

    /**
     * 代理密码
     */
    private String proxyPassword;

    /**
     * 分片下载起始位置
     */
    private long startPos;

    /**
     * 分片下载结束位置
     */
    private long endPos;

    /**
     * http请求响应回调
     */
    private Callback callback;

    /**
     * 请求参数表单
     */
    private Map<String, String> params;

    /**
     * 请求头
     */
    private Map<String, String> headers;

    /**
     * post 请求参数
     */
    private String body;

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public String getUrl() {
        return url;
    }

    public String getMediaType() {
        return mediaType;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public Callback getCallback() {
        return callback;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public String getProxyUserName() {
        return proxyUserName;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getBody() {
        return body;
    }

    /**
     * Returns a Builder that already holds every field of this dto, for example to reuse a
     * configured request with only url changed; building from it never reassigns this instance's
     * fields.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Collects values through chained calls, where each setter stores its argument and returns
     * this builder; a field left unset builds as null, or as 0 for startPos and endPos.
     */
    public static class Builder {
        /**
         * http客户端
         */
        private OkHttpClient httpClient;

        /**
         * 请求地址
         */
        private String url;

        /**
         * 响应类型
         */
        private String mediaType;

        /**
         * 代理端口
         */
        private String proxyPort;

        /**
         * 代理主机
         */
        private String proxyHost;

        /**
         * 代理用户名
         */
        private String proxyUserName;

        /**
         * 代理密码
         */
        private String proxyPassword;

        /**
         * 分片下载起始位置
         */
        private long startPos;

        /**
         * 分片下载结束位置
         */
        private long endPos;

        /**
         * http请求响应回调
         */
        private Callback callback;

        /**
         * 请求参数表单
         */
        private Map<String, String> params;

        /**
         * 请求头
         */
        private Map<String, String> headers;

        /**
         * post 请求参数
         */
        private String body;

        /**
         * Starts with every field at its Java default: null references and zero positions.
         */
        public Builder() {
        }

        /**
         * Reads each field straight from dto, so dto must not be null or a NullPointerException is
         * thrown.
         */
        public Builder(HttpClientDto dto) {
            this.httpClient = dto.httpClient;
            this.url = dto.url;
            this.mediaType = dto.mediaType;
            this.proxyPort = dto.proxyPort;
            this.proxyHost = dto.proxyHost;
            this.proxyUserName = dto.proxyUserName;
            this.proxyPassword = dto.proxyPassword;
            this.startPos = dto.startPos;
            this.endPos = dto.endPos;
            this.callback = dto.callback;
            // The maps are assigned, not copied, so a change made through the builder's reference
            // or the dto's reference is seen by both.
            this.params = dto.params;
            this.headers = dto.headers;
            this.body = dto.body;
        }

        public Builder httpClient(OkHttpClient client) {
            this.httpClient = client;
            return this;
        }

        public Builder url(String requestUrl) {
            this.url = requestUrl;
            return this;
        }

        public Builder mediaType(String type) {
            this.mediaType = type;
            return this;
        }

        public Builder proxyPort(String port) {
            this.proxyPort = port;
            return this;
        }

        public Builder proxyHost(String host) {
            this.proxyHost = host;
            return this;
        }

        public Builder proxyUserName(String userName) {
            this.proxyUserName = userName;
            return this;
        }

        public Builder proxyPassword(String password) {
            this.proxyPassword = password;
            return this;
        }

        public Builder startPos(long requestStartPos) {
            this.startPos = requestStartPos;
            return this;
        }

        public Builder endPos(long requestEndPos) {
            this.endPos = requestEndPos;
            return this;
        }

        public Builder callback(Callback responseCallback) {
            this.callback = responseCallback;
            return this;
        }

        public Builder params(Map<String, String> requestParams) {
            this.params = requestParams;
            return this;
        }

        public Builder headers(Map<String, String> requestHeaders) {
            this.headers = requestHeaders;
            return this;
        }

        public Builder body(String requestBody) {
            this.body = requestBody;
            return this;
        }

        /**
         * Creates a new dto on each call from the builder's current values, so one builder can
         * produce several instances, and later setter calls do not affect instances already built.
         */
        public HttpClientDto build() {
            HttpClientDto dto = new HttpClientDto();
            dto.httpClient = this.httpClient;
            dto.url = this.url;
            dto.mediaType = this.mediaType;
            dto.proxyPort = this.proxyPort;
            dto.proxyHost = this.proxyHost;
            dto.proxyUserName = this.proxyUserName;
            dto.proxyPassword = this.proxyPassword;
            dto.startPos = this.startPos;
            dto.endPos = this.endPos;
            dto.callback = this.callback;
            dto.params = this.params;
            dto.headers = this.headers;
            dto.body = this.body;
            return dto;
        }
    }
}
