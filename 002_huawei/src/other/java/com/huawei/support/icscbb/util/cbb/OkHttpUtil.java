/*
 * Builds OkHttp clients and requests, and runs synchronous calls that return the response body as
 * a string. Each public verb helper goes through execute, which builds the request with
 * newHttpRequest and reads the body inside try-with-resources so the response is closed. The
 * client factories share one builder path that sets timeouts in seconds and a connection pool.
 * When both credentials are non-blank, that path also adds a ServiceAuthenticator, which answers
 * authentication challenges with Basic credentials.
 */
package com.huawei.support.icscbb.util.cbb;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.ConnectionPool;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * OkHttp工具类
 *
 */
public class OkHttpUtil {

    /*默认媒体类型*/
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * These values are in seconds except the idle-connection count: up to 10 idle connections kept
     * for 300 seconds, a 300-second read timeout and a 5-second connect timeout.
     */
    private static final int MAXIDLECONNECTIONS = 10;
    private static final long KEEPALIVEDURATION = 300;
    private static final long READTIMEOUT = 300;
    private static final long CONNTIMEOUT = 5;

    private OkHttpUtil() {

    }

    /**
     * 初始化一个非授权的HttpClient
     */
    public static OkHttpClient newHttpClient() {
        // Each call gets a fresh pool from getDefaultPool, so clients made by these overloads do
        // not share connections.
        return newHttpClient(null, null, getDefaultPool(), READTIMEOUT, CONNTIMEOUT);
    }

    /**
     * 初始化一个授权的HttpClient
     */
    public static OkHttpClient newHttpClient(String userName, String pwd) {
        return newHttpClient(userName, pwd, getDefaultPool(), READTIMEOUT, CONNTIMEOUT);
    }

    /**
     * 初始化一个HttpClient，用户名和密码均非空时进行授权
     */
    public static OkHttpClient newHttpClient(String userName, String pwd, ConnectionPool pool, long readTimeOut, long connTimeOut) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder = builder.readTimeout(readTimeOut, TimeUnit.SECONDS);
        builder = builder.connectTimeout(connTimeOut, TimeUnit.SECONDS);
        builder = builder.connectionPool(pool);
        // isNoneBlank needs both values non-blank; a user name with an empty password gives a
        // client without an authenticator.
        if (StringUtils.isNoneBlank(userName, pwd)) {
            builder = builder.authenticator(new ServiceAuthenticator(userName, pwd));
        }
        return builder.build();
    }

    /**
     * 构建Get请求
     *
     * @param url 请求地址
     * @return Request
     */
    public static Request newHttpGetRequest(String url, Map<String, String> headers) {
        return newHttpRequest(Method.GET, url, null, headers);
    }

    /**
     * 构建请求
     *
     * @param httpMethod  请求方法
     * @param url         请求地址
     * @param bodyContent 消息体
     * @return Request
     */
    public static Request newHttpRequest(Method httpMethod, String url, String bodyContent, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        builder = builder.url(url);
        // addHeader appends rather than replaces, and a null or empty map adds no headers.
        if (MapUtils.isNotEmpty(headers)) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder = builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // A DELETE with a non-blank body carries that body. A blank body gives a plain DELETE.
        if (Method.DELETE.equals(httpMethod)) {
            if (StringUtils.isNotBlank(bodyContent)) {
                RequestBody requestBody = RequestBody.Companion.create(bodyContent, MEDIA_TYPE);
                builder = builder.delete(requestBody);
            } else {
                builder = builder.delete();
            }
        } else {
            // A blank body becomes null, or an empty body for POST and PUT, since OkHttp's method()
            // refuses a null body for POST and PUT and refuses any body for GET and HEAD.
            RequestBody requestBody = null;
            if (StringUtils.isNotBlank(bodyContent)) {
                requestBody = RequestBody.Companion.create(bodyContent, MEDIA_TYPE);
            } else if (Method.POST.equals(httpMethod) || Method.PUT.equals(httpMethod)) {
                requestBody = RequestBody.Companion.create("", MEDIA_TYPE);
            }
            // The enum name is used as the HTTP method string; for example Method.PUT gives "PUT".
            builder = builder.method(httpMethod.toString(), requestBody);
        }
        return builder.build();
    }

    //GET请求
    public static String get(OkHttpClient client, String url) throws IOException {
        // GET sends no body and no extra headers.
        return execute(client, Method.GET, url, null, null);
    }

    //POST请求
    public static String post(OkHttpClient client, String url, String bodyContent, Map<String, String> headers) throws IOException {
        return execute(client, Method.POST, url, bodyContent, headers);
    }

    //DELETE请求
    public static String delete(OkHttpClient client, String url, String bodyContent, Map<String, String> headers) throws IOException {
        return execute(client, Method.DELETE, url, bodyContent, headers);
    }

    //PUT请求
    public static String put(OkHttpClient client, String url, String bodyContent, Map<String, String> headers) throws IOException {
        return execute(client, Method.PUT, url, bodyContent, headers);
    }

    //HEAD请求
    public static String head(OkHttpClient client, String url, String bodyContent, Map<String, String> headers) throws IOException {
        return execute(client, Method.HEAD, url, bodyContent, headers);
    }

    //统一请求方法
    private static String execute(OkHttpClient client, Method method, String url, String bodyContent, Map<String, String> headers) throws IOException {
        if (client == null) {
            throw new IOException("client is null.");
        }
        Request request = newHttpRequest(method, url, bodyContent, headers);
        // The status code is not checked, so a 404 or 500 body comes back as a string just like a
        // success; string() buffers the whole body in memory before the response is closed.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            return responseBody.string();
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * The returned pool is new on each call; passing one pool to several clients through the
     * five-argument factory is the way to share connections.
     */
    private static ConnectionPool getDefaultPool() {
        return new ConnectionPool(MAXIDLECONNECTIONS, KEEPALIVEDURATION, TimeUnit.SECONDS);
    }

    enum Method {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD
    }

    /**
     * 身份认证辅助类
     *
     */
    public static class ServiceAuthenticator implements Authenticator {
        /**
         * Built once in the constructor as a Basic Authorization value: the word Basic followed by
         * the Base64 of the user name and password joined by a colon.
         */
        private String credential;

        public ServiceAuthenticator(String userName, String pwd) {
            credential = Credentials.basic(userName, pwd);
        }

        /**
         * OkHttp calls this after a 401 challenge and retries the returned request; returning null
         * ends the retries and hands the 401 response back to execute.
         */
        @Override
        public Request authenticate(Route route, Response response) {
            // header() replaces any existing Authorization header rather than adding a second one.
            // A request that already carried these credentials is not retried.
            if (credential.equals(response.request().header("Authorization"))) {
                return null;
            }
            return response.request().newBuilder().header("Authorization", credential).build();
        }
    }
}
