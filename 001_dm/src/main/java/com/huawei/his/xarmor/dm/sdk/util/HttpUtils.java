/*
 * Sends GET and JSON POST requests through one shared HttpClient and turns each reply into a
 * DMResponse that holds the status code and the UTF-8 body text. sendGet and postJson both hand
 * off to execute, which copies the headers and runs the request. The client is built on the first
 * request, using TIME_OUT and the pool from ConnectionManagerUtils, and is then reused by every
 * later call. sendGet wraps IOException and IllegalArgumentException in DmSdkRuntimeException.
 * postJson turns an IllegalArgumentException from execute into IOException, so callers see a
 * checked failure.
 */
package com.huawei.his.xarmor.dm.sdk.util;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DMResponse;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * 与脱敏服务、IAM 服务交互的 http 请求
 */
public class HttpUtils {
    /**
     * 超时时间（毫秒），dm.sdk.time.out
     */
    private static final long TIME_OUT =
            Long.parseLong(CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_TIME_OUT, "10000"));

    /**
     * Null until the first request. volatile makes sure a thread that reads it without the lock
     * sees a fully built client once another thread has assigned it.
     */
    private static volatile CloseableHttpClient httpClient;

    private HttpUtils() {
    }

    /**
     * 连接池在第一次请求时创建，此时证书相关配置已经初始化
     */
    private static CloseableHttpClient getHttpClient() {
        // The outer check skips the lock once the client exists. The inner check stops two threads
        // that both saw null from each building a client.
        if (httpClient == null) {
            synchronized (HttpUtils.class) {
                if (httpClient == null) {
                    // TIME_OUT is used both for the wait to get a pooled connection and for the
                    // wait on response data. It defaults to 10000 ms when dm.sdk.time.out is not
                    // set.
                    RequestConfig requestConfig = RequestConfig.custom()
                            .setConnectionRequestTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                            .setResponseTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                            .build();
                    httpClient = HttpClients.custom()
                            .setConnectionManager(ConnectionManagerUtils.getConnectionManager())
                            .setDefaultRequestConfig(requestConfig)
                            .build();
                }
            }
        }
        return httpClient;
    }

    /**
     * GET 请求
     *
     * @param url 地址
     * @param headers 请求头
     * @return 响应
     * @throws DmSdkRuntimeException 请求失败
     */
    public static DMResponse sendGet(String url, Map<String, String> headers) throws DmSdkRuntimeException {
        try {
            // The HttpGet constructor parses the string as a URI and throws
            // IllegalArgumentException for a malformed address, for example one with a space. That
            // is why the exception is caught next to IOException.
            return execute(new HttpGet(url), headers);
        } catch (IOException | IllegalArgumentException exception) {
            throw new DmSdkRuntimeException("dm sdk http get failed: " + exception.getMessage(), exception);
        }
    }

    /**
     * POST JSON 请求
     *
     * @param url 地址
     * @param headers 请求头
     * @param body JSON 请求体
     * @return 响应
     * @throws IOException 请求失败
     */
    public static DMResponse postJson(String url, Map<String, String> headers, String body) throws IOException {
        HttpPost httpPost = new HttpPost(url);
        // APPLICATION_JSON carries the UTF-8 charset, so the body is encoded as UTF-8 and sent
        // with that content type.
        httpPost.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        try {
            return execute(httpPost, headers);
        } catch (IllegalArgumentException exception) {
            throw new IOException("dm sdk http post failed: " + exception.getMessage(), exception);
        }
    }

    /**
     * A null map adds no headers. Entries with a null value are skipped. setHeader replaces any
     * earlier header of the same name.
     */
    private static DMResponse execute(HttpUriRequestBase request, Map<String, String> headers) throws IOException {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    request.setHeader(header.getKey(), header.getValue());
                }
            }
        }
        // The body is read inside the response handler, before the client releases the connection,
        // so the returned string is complete. A reply with no entity gives a null body. Non-2xx
        // codes are not thrown as errors, so the caller must check the code.
        return getHttpClient().execute(request, response -> new DMResponse(response.getCode(),
                response.getEntity() == null ? null
                        : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8)));
    }
}
