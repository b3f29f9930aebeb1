/*
 * Carries the settings for one HTTP call made with an OkHttp client: the client itself, the target
 * URL, media type, proxy host, port and credentials, start and end positions, an async Callback, a
 * params map, headers and a string body. The DTO has only getters, and its fields are filled
 * solely by Builder.build. newBuilder seeds a Builder from an existing DTO, so a variant can be
 * made while the original stays as it is. Every copy step assigns references, so the client, the
 * callback and both maps are shared between a DTO, the builders made from it and the DTOs built
 * from those.
 */
package com.huawei.support.icscbb.util.http.dto;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.OkHttpClient;

public class HttpClientDto {

    private OkHttpClient httpClient;

    private String url;

    private String mediaType;

    /**
     * The proxy port is kept as text; nothing here parses or checks it before it is handed on.
     */
    private String proxyPort;

    private String proxyHost;

    private String proxyUserName;

    private String proxyPassword;

    /**
     * Primitive, so an unset start or end position reads as 0 rather than null.
     */
    private long startPos;

    private long endPos;

    private Callback callback;

    private Map<String, String> params;

    private Map<String, String> headers;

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
     * Returns a Builder holding this DTO's current values; changing that builder and calling build
     * yields a new DTO and leaves this one untouched, though the maps stay shared by reference.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {

        private OkHttpClient httpClient;

        private String url;

        private String mediaType;

        private String proxyPort;

        private String proxyHost;

        private String proxyUserName;

        private String proxyPassword;

        private long startPos;

        private long endPos;

        private Callback callback;

        private Map<String, String> params;

        private Map<String, String> headers;

        private String body;

        /**
         * Starts with every reference field null and both positions at 0, which is what build
         * copies for any setter that was never called.
         */
        public Builder() {

        }

        /**
         * Shallow copy: the maps, client and callback are the same objects as in the source DTO,
         * so mutating a map obtained from either side is seen by both.
         */
        public Builder(final HttpClientDto httpClientDto) {
            this.httpClient = httpClientDto.httpClient;
            this.url = httpClientDto.url;
            this.mediaType = httpClientDto.mediaType;
            this.proxyPort = httpClientDto.proxyPort;
            this.proxyHost = httpClientDto.proxyHost;
            this.proxyUserName = httpClientDto.proxyUserName;
            this.proxyPassword = httpClientDto.proxyPassword;
            this.startPos = httpClientDto.startPos;
            this.endPos = httpClientDto.endPos;
            this.callback = httpClientDto.callback;
            this.params = httpClientDto.params;
            this.headers = httpClientDto.headers;
            this.body = httpClientDto.body;
        }

        public Builder httpClient(final OkHttpClient client) {
            this.httpClient = client;
            return this;
        }

        public Builder url(final String requestUrl) {
            this.url = requestUrl;
            return this;
        }

        public Builder mediaType(final String type) {
            this.mediaType = type;
            return this;
        }

        public Builder proxyPort(final String port) {
            this.proxyPort = port;
            return this;
        }

        public Builder proxyHost(final String host) {
            this.proxyHost = host;
            return this;
        }

        public Builder proxyUserName(final String userName) {
            this.proxyUserName = userName;
            return this;
        }

        public Builder proxyPassword(final String password) {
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

        public Builder callback(final Callback responseCallback) {
            this.callback = responseCallback;
            return this;
        }

        /**
         * Keeps the caller's map itself, not a copy; entries added to it after build still show up
         * through getParams.
         */
        public Builder params(final Map<String, String> requestParams) {
            this.params = requestParams;
            return this;
        }

        public Builder headers(final Map<String, String> requestHeaders) {
            this.headers = requestHeaders;
            return this;
        }

        public Builder body(final String requestBody) {
            this.body = requestBody;
            return this;
        }

        /**
         * Each call creates a fresh DTO from the builder's current fields and the builder stays
         * usable, so calling build, changing url and calling build again gives two DTOs that
         * differ only in url.
         */
        public HttpClientDto build() {
            HttpClientDto httpClientDto = new HttpClientDto();
            httpClientDto.httpClient = this.httpClient;
            httpClientDto.url = this.url;
            httpClientDto.mediaType = this.mediaType;
            httpClientDto.proxyPort = this.proxyPort;
            httpClientDto.proxyHost = this.proxyHost;
            httpClientDto.proxyUserName = this.proxyUserName;
            httpClientDto.proxyPassword = this.proxyPassword;
            httpClientDto.startPos = this.startPos;
            httpClientDto.endPos = this.endPos;
            httpClientDto.callback = this.callback;
            httpClientDto.params = this.params;
            httpClientDto.headers = this.headers;
            httpClientDto.body = this.body;

            return httpClientDto;
        }

    }

}
