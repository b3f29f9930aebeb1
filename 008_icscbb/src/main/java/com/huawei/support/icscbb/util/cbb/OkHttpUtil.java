/*
 * Builds OkHttp clients and requests and runs synchronous calls that return the whole response
 * body as a string. Clients get read and connect timeouts in seconds, a connection pool, and a
 * Basic-auth authenticator when both the user name and the password are non-blank. The verb
 * helpers all go through execute, which builds the Request with newHttpRequest and closes the
 * Response. The overloads without a pool parameter create a new ConnectionPool on every call, so
 * the clients they build do not share connections.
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

public class OkHttpUtil {
    // request body content type (json)
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * The default pool keeps at most 10 idle connections, each for up to KEEPALIVEDURATION, which
     * getDefaultPool reads as 300 seconds.
     */
    private static final int MAXIDLECONNECTIONS = 10;

    private static final long KEEPALIVEDURATION = 300L;

    // read timeout
    private static final long READTIMEOUT = 300L;

    // connection timeout
    private static final long CONNTIMEOUT = 5L;

    private OkHttpUtil() {
    }

    public static OkHttpClient newHttpClient() {
        return newHttpClient(null, null, getDefaultPool(), READTIMEOUT, CONNTIMEOUT);
    }

    public static OkHttpClient newHttpClient(String userName, String pwd) {
        return newHttpClient(userName, pwd, getDefaultPool(), READTIMEOUT, CONNTIMEOUT);
    }

    /**
     * Both timeouts are taken as seconds. If either credential is null or blank, no authenticator
     * is installed, and a 401 response comes back to the caller as it is.
     */
    public static OkHttpClient newHttpClient(String userName, String pwd, ConnectionPool pool, long readTimeOut,
            long connTimeOut) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder = builder.readTimeout(readTimeOut, TimeUnit.SECONDS);
        builder = builder.connectTimeout(connTimeOut, TimeUnit.SECONDS);
        builder = builder.connectionPool(pool);
        if (StringUtils.isNoneBlank(userName, pwd)) {
            builder = builder.authenticator(new ServiceAuthenticator(userName, pwd));
        }
        return builder.build();
    }

    /**
     * Builds a GET with the given headers and no body.
     */
    public static Request newHttpGetRequest(String url, Map<String, String> headers) {
        return newHttpRequest(Method.GET, url, null, headers);
    }

    public static Request newHttpRequest(Method httpMethod, String url, String bodyContent,
            Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        builder = builder.url(url);
        // Headers are appended with addHeader, so a repeated name is sent more than once; a null
        // or empty map adds none.
        if (MapUtils.isNotEmpty(headers)) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder = builder.addHeader(header.getKey(), header.getValue());
            }
        }

        if (Method.DELETE.equals(httpMethod)) {
            if (StringUtils.isNotBlank(bodyContent)) {
                RequestBody body = RequestBody.Companion.create(bodyContent, MEDIA_TYPE);
                builder = builder.delete(body);
            } else {
                builder = builder.delete();
            }
        } else {
            // A blank body becomes null, or an empty body for POST and PUT. OkHttp's method() rejects
            // a null body for POST and PUT and any body for GET and HEAD, so head() with content
            // throws IllegalArgumentException.
            RequestBody body = null;
            if (StringUtils.isNotBlank(bodyContent)) {
                body = RequestBody.Companion.create(bodyContent, MEDIA_TYPE);
            } else if (Method.POST.equals(httpMethod) || Method.PUT.equals(httpMethod)) {
                body = RequestBody.Companion.create("", MEDIA_TYPE);
            }
            builder = builder.method(httpMethod.toString(), body);
        }
        return builder.build();
    }

    /**
     * Sends a GET without extra headers.
     */
    public static String get(OkHttpClient client, String url) throws IOException {
        return execute(client, Method.GET, url, null, null);
    }

    public static String post(OkHttpClient client, String url, String bodyContent, Map<String, String> headers)
            throws IOException {
        return execute(client, Method.POST, url, bodyContent, headers);
    }

    public static String delete(OkHttpClient client, String url, String bodyContent, Map<String, String> headers)
            throws IOException {
        return execute(client, Method.DELETE, url, bodyContent, headers);
    }

    public static String put(OkHttpClient client, String url, String bodyContent, Map<String, String> headers)
            throws IOException {
        return execute(client, Method.PUT, url, bodyContent, headers);
    }

    public static String head(OkHttpClient client, String url, String bodyContent, Map<String, String> headers)
            throws IOException {
        return execute(client, Method.HEAD, url, bodyContent, headers);
    }

    /**
     * A null client fails with IOException before a request is built. The status code is not
     * checked, so an error response's body is returned in the same way as a success body.
     * Try-with-resources closes the response after the body is read.
     */
    private static String execute(OkHttpClient client, Method method, String url, String bodyContent,
            Map<String, String> headers) throws IOException {
        if (client == null) {
            throw new IOException("client is null.");
        }
        Request request = newHttpRequest(method, url, bodyContent, headers);
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // string() reads the entire body into memory and decodes it with the charset from its
            // content type, or UTF-8 when none is given.
            return body.string();
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * Creates a separate pool on each call, sized by MAXIDLECONNECTIONS and KEEPALIVEDURATION.
     */
    private static ConnectionPool getDefaultPool() {
        return new ConnectionPool(MAXIDLECONNECTIONS, KEEPALIVEDURATION, TimeUnit.SECONDS);
    }

    /**
     * newHttpRequest passes each constant's name through toString() as the HTTP method, so the
     * names must match the verbs exactly.
     */
    enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    /**
     * Builds the Basic credential once, in the constructor. OkHttp calls authenticate after an
     * authentication challenge such as a 401 response.
     */
    public static class ServiceAuthenticator implements Authenticator {
        private String credential;

        public ServiceAuthenticator(String userName, String pwd) {
            this.credential = Credentials.basic(userName, pwd);
        }

        @Override
        public Request authenticate(Route route, Response response) {
            // A request that already carried these credentials is not retried.
            if (this.credential.equals(response.request().header("Authorization"))) {
                return null;
            }
            // Otherwise the original request is retried with its Authorization header set to the
            // credential, replacing any earlier value.
            return response.request().newBuilder().header("Authorization", this.credential).build();
        }
    }

}
