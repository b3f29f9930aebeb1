/*
 * Builds and runs OkHttp requests described by an HttpClientDto and turns the results into
 * download metadata or streams. Every request path first passes the DTO through setProxy, then
 * replaces the request's headers with generateHeaders. assembleDataAndGetHead sends a HEAD probe
 * that getHttpHeaderDto condenses into size, file name, error code and range support.
 * assembleDataAndGetResponse sends a GET or POST that getResponseByteStream and
 * checkFragmentDownloadLink validate with NetWorkHelper. setRangeToHeaders prepares a DTO for one
 * segment of a ranged download.
 */
package com.huawei.support.icscbb.util.helper;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.constant.NetWorkConstants;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.dto.HttpHeaderDto;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.wsf.core.HWDecoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.math.NumberUtils;
import org.owasp.esapi.errors.EncodingException;
import org.springframework.lang.Nullable;

public class NetWorkMainHelper {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(NetWorkUtil.class);

    /**
     * Print ErrorMsg by type.
     *
     * @param response response
     * @param type request type
     * @throws DownloadException DownloadException
     */
    public static void printErrorMsg(Response response, String type) throws DownloadException {
        // Always ends in a DownloadException. The status code is logged only when a response
        // exists.
        if (response != null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Response is unsuccessful, response code is {0}", response.code());
        }
        throw new DownloadException(type + " response fail.");
    }

    /**
     * Response Exception Handler.
     *
     * @param exception exception
     */
    public static void responseExceptionHandler(IOException exception) {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, NetWorkConstants.GET_RESPONSE_FAIL_LOG_MESSAGE, exception);
        // The exception is matched by class name, case-insensitively, against the configured SSL
        // names and rethrown unchecked. Any other IOException is only logged and the method
        // returns normally.
        if (NetWorkConstants.SSL_EXCEPTION_NAMES.stream().anyMatch(
                sslExceptionName -> Strings.CI.contains(exception.getClass().getName(), sslExceptionName))) {
            throw new CustomSslException("HTTPS Certificate verification failed.", exception);
        }
    }

    /**
     * Get Download SaveDir.
     *
     * @param saveDir saveDir
     * @return rootSaveDir
     * @throws IOException IOException
     */
    public static String getDownloadSaveDir(String saveDir) throws IOException {
        File downloadFile = FileUtils.getFile(saveDir);
        // The exception fires only when the path is missing and mkdirs fails. An existing path is
        // accepted as is, even if it is a file. The canonical path resolves "." and ".." segments.
        boolean isCreateDirSuccess = !downloadFile.exists() && !downloadFile.mkdirs();
        if (isCreateDirSuccess) {
            throw new IOException("Create new directory failed.");
        }
        return downloadFile.getCanonicalPath();
    }

    /**
     * Get HttpHeaderDto.
     * assemble the data and get head.
     *
     * @param httpClient httpClient
     * @param isHoup     is houp
     * @return HttpHeaderDto
     */
    @Nullable
    public static HttpHeaderDto getHttpHeaderDto(HttpClientDto httpClient, boolean isHoup) {
        // Stays null when there is no OkHttpClient or the HEAD request throws, so callers must
        // handle a null result.
        HttpHeaderDto httpHeader = null;
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "getHeaders start");
        // The try-with-resources block closes the HEAD response once the DTO is built.
        try (Response response = assembleDataAndGetHead(httpClient)) {
            if (response == null) {
                return httpHeader;
            }
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "GetHeaders response code:{0}", response.code());
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "After getHeaders request method: {0}", response.request().method());

            Headers headers = response.headers();
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "After getHeads response request-headers: {0}",
                    response.request().headers());
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "After getHeaders response headers: {0}", headers);
            // Size is read before error detection so that a detected error can blank it.
            // NumberUtils.toLong then turns "" or any non-numeric text into 0.
            String sizeStr = NetWorkHelper.getFileSizeByRange(headers);
            // In HOUP mode any non-2xx status yields a code, and a 401 body is consumed here.
            String errCode = isHoup ? NetWorkHelper.getErrorCodeFromHoupResponse(response)
                    : NetWorkHelper.getErrorCodeFromResponse(response);
            if (StringUtils.isNotBlank(errCode)) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Get download head has error,url is {0},errorCode is {1}",
                        httpClient.getUrl(), errCode);
                sizeStr = "";
            }
            boolean isFragmentDownloadLink = true;
            try {
                // checkHeaders closes the response and throws when ranges are unsupported. Here
                // that exception only marks the link as non-fragmentable; the outer try still
                // closes the response.
                NetWorkHelper.checkHeaders(response);
            } catch (DownloadException e) {
                isFragmentDownloadLink = false;
            }
            String fileName = processFileName(headers.get(NetWorkConstants.HEAD_CONTENT_DISPOSITION));
            httpHeader = new HttpHeaderDto()
                    .setSize(NumberUtils.toLong(sizeStr))
                    .setFileName(fileName)
                    .setErrCode(errCode)
                    .setFragmentDownloadLink(isFragmentDownloadLink)
                    .setHeaders(headers);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AssembleDataAndGetHead fail", e);
        }
        return httpHeader;
    }

    /**
     * Assemble the data and get head.
     *
     * @param httpClient HttpClientDto
     * @return Response
     * @throws IOException IOException
     */
    public static Response assembleDataAndGetHead(HttpClientDto httpClient) throws IOException {
        // The proxied copy replaces the argument so that the client and the URL both come from the
        // same DTO.
        httpClient = setProxy(httpClient);
        OkHttpClient client = httpClient.getHttpClient();
        // Null signals "no client configured" to getHttpHeaderDto. A returned response is owned by
        // the caller, who must close it.
        if (client == null) {
            return null;
        }

        Request.Builder builder = new Request.Builder()
                .head()
                .url(httpClient.getUrl());
        Headers headers = generateHeaders(httpClient.getHeaders());
        // headers() replaces every header on the builder, so only the DTO's map is sent.
        builder.headers(headers);
        Request request = builder.build();
        CodeCCUtils.INSTANCE.infoLog(LOGGER, " before getHead request-method:{0} url:{1}", request.method(),
                request.url());
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "before getHead request headers:" + request.headers());
        return client.newCall(request).execute();
    }

    /**
     * Set request proxy.
     *
     * @param httpClient HttpClientDto
     * @return HttpClientDto
     */
    public static HttpClientDto setProxy(HttpClientDto httpClient) {
        if (httpClient == null) {
            return null;
        }
        String host = httpClient.getProxyHost();
        String port = httpClient.getProxyPort();
        String userName = httpClient.getProxyUserName();
        String password = httpClient.getProxyPassword();
        OkHttpClient client = httpClient.getHttpClient();
        // Without a client, host or port, the DTO is returned untouched. A non-numeric port makes
        // Integer.parseInt throw NumberFormatException.
        boolean isEmpty = client == null || StringUtils.isAnyBlank(host, port);
        if (isEmpty) {
            return httpClient;
        }
        OkHttpClient.Builder builder = client.newBuilder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port))));
        // The authenticator is installed unless both credentials are blank. OkHttp calls it on a
        // proxy challenge, and it retries the request with a Basic Proxy-Authorization header.
        if (!StringUtils.isAllBlank(userName, password)) {
            builder.proxyAuthenticator((route, response) -> {
                String credential = Credentials.basic(userName, password);
                return response.request().newBuilder()
                        .header("Proxy-Authorization", credential)
                        .build();
            });
        }
        return httpClient.newBuilder().httpClient(builder.build()).build();
    }

    /**
     * Generate headers.
     *
     * @param params params
     * @return headers
     */
    public static Headers generateHeaders(Map<String, String> params) {
        Headers.Builder builder = new Headers.Builder();
        // A null or empty map gives an empty Headers, which clears any headers on a request
        // builder it is applied to.
        if (MapUtils.isEmpty(params)) {
            return builder.build();
        }

        params.forEach(builder::add);
        return builder.build();
    }

    /**
     * Extract and URL-decode the file name from a Content-Disposition header.
     *
     * @param fileName Content-Disposition header value
     * @return file name
     */
    public static String processFileName(String fileName) {
        String name = "";
        if (StringUtils.isBlank(fileName)) {
            return name;
        }
        // The split uses only semicolons followed by an even number of quotes, so semicolons
        // inside quoted values survive. For example, `attachment; filename="a;b.zip"` splits into
        // "attachment" and `filename="a;b.zip"`.
        String[] split = fileName.split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        String key = "filename=\"";
        name = Arrays.stream(split)
                .map(String::trim)
                .filter(s -> s.contains(key))
                .findFirst()
                .map(s -> s.substring(s.indexOf(key) + key.length(), s.lastIndexOf("\"")))
                .orElse(name);
        try {
            // The name is URL-decoded as UTF-8. If decoding fails, the undecoded name is kept and
            // only a warning is logged.
            name = HWDecoder.decodeFromURL(name, "utf-8");
        } catch (EncodingException e) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Decode fileName fail.", e);
        }
        return name;
    }


    /**
     * Get Byte Stream Result.
     *
     * @param isSplit    isSplit
     * @param httpClient httpClient
     * @param isHoup     is houp
     * @return byteStream byteStream
     * @throws DownloadException DownloadException
     */
    public static InputStream getResponseByteStream(boolean isSplit, HttpClientDto httpClient, boolean isHoup)
            throws DownloadException {
        try {
            // The response is not closed here. The returned body stream owns it, and closing that
            // stream releases the connection.
            Response response = assembleDataAndGetResponse(httpClient, false);
            if (response == null) {
                return null;
            }
            CodeCCUtils.INSTANCE.infoLog(LOGGER,
                    " after getSplitIS-response request-method:" + response.request().method());
            CodeCCUtils.INSTANCE.infoLog(LOGGER, " after getSplitIS-response request-code:" + response.code());
            CodeCCUtils.INSTANCE.infoLog(LOGGER,
                    " after getSplitIS-response request-headers:" + response.request().headers());
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "after getSplitIS-response headers:" + response.headers());
            // The checks run in order: HOUP status, then the support error code on the prior
            // response, then range support for split downloads. Each failing check closes the
            // response and throws a DownloadException that propagates, because only IOException is
            // caught below.
            if (isHoup) {
                NetWorkHelper.handlerHoupErrorCode(response);
            }
            NetWorkHelper.checkPriorResponseHeaders(response);
            if (isSplit) {
                NetWorkHelper.checkHeaders(response);
            }
            // An IOException raised while reading a HOUP 401 body ends in the catch and returns
            // null, just like a transport failure.
            return Objects.requireNonNull(response.body()).byteStream();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, NetWorkConstants.GET_RESPONSE_FAIL_LOG_MESSAGE, e);
            return null;
        }
    }

    /**
     * Assemble the data and get response.
     *
     * @param httpClient HttpClientDto
     * @param isPost     isPost
     * @return Response
     * @throws IOException IOException
     */
    public static Response assembleDataAndGetResponse(HttpClientDto httpClient, boolean isPost) throws IOException {
        HttpClientDto newClient = setProxy(httpClient);
        OkHttpClient client = newClient.getHttpClient();
        if (client == null) {
            return null;
        }
        // Without post() the builder defaults to GET.
        Request.Builder builder = new Request.Builder()
                .url(newClient.getUrl());
        if (isPost) {
            // The body is built from the argument DTO; with isPost false, no body is sent at all.
            RequestBody body = getBodyFromParam(httpClient);
            builder.post(body);
        }
        Headers headers = generateHeaders(newClient.getHeaders());
        builder.headers(headers);
        Request request = builder.build();
        CodeCCUtils.INSTANCE.infoLog(LOGGER, " before getSplitIS-response request-method:{0} url:{1}",
                request.method(), request.url());
        CodeCCUtils.INSTANCE.infoLog(LOGGER, " before getSplitIS-response request-header:" + request.headers());
        return client.newCall(request).execute();
    }

    /**
     * Get requestBody From params.
     *
     * @param httpClient HttpClientDto
     * @return RequestBody
     */
    public static RequestBody getBodyFromParam(HttpClientDto httpClient) {
        String contentType = httpClient.getMediaType();
        if (StringUtils.isBlank(httpClient.getMediaType())) {
            // A blank media type falls back to the JSON content type, regardless of whether the
            // payload is the raw body or serialized params.
            contentType = NetWorkConstants.CONTENTTYPE_JSON;
        }
        return RequestBody.Companion.create(NetWorkHelper.getBodyJson(httpClient), MediaType.parse(contentType));
    }

    /**
     * Check Fragment Download Link.
     *
     * @param httpClient HttpClientDto
     * @throws DownloadException DownloadException
     */
    public static void checkFragmentDownloadLink(HttpClientDto httpClient) throws DownloadException {
        // This is a full GET, not a HEAD. A missing client passes silently, and an IOException is
        // logged and swallowed, so only the range-support DownloadException reaches the caller.
        try (Response response = assembleDataAndGetResponse(httpClient, false)) {
            if (response != null) {
                NetWorkHelper.checkHeaders(response);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, NetWorkConstants.GET_RESPONSE_FAIL_LOG_MESSAGE, e);
        }
    }

    /**
     * Set range to headers.
     *
     * @param httpClient httpClient
     * @return HttpClientDto
     */
    public static HttpClientDto setRangeToHeaders(HttpClientDto httpClient) {
        if (httpClient == null) {
            return null;
        }
        Map<String, String> mapHeaders = httpClient.getHeaders();
        // A null or empty header map is replaced by a new HashMap so the Range entry can always be
        // added.
        if (MapUtils.isEmpty(mapHeaders)) {
            mapHeaders = new HashMap<>();
        }
        // Locale.ENGLISH keeps the formatted start and end positions in ASCII digits whatever the
        // default locale is.
        mapHeaders.put(NetWorkConstants.HEAD_RANGE, String.format(Locale.ENGLISH, NetWorkConstants.HEAD_RANGE_VALUE,
                httpClient.getStartPos(), httpClient.getEndPos()));
        return httpClient.newBuilder().headers(mapHeaders).build();
    }

}
