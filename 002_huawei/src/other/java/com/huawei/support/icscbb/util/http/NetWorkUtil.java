/*
 * Sends HTTP requests with OkHttp, configured from an HttpClientDto, and turns the responses into
 * strings, byte streams, header summaries, file sizes and file names for downloads. Every request
 * path first runs setProxy, which may swap in a proxied copy of the client. It then builds headers
 * from the DTO map with generateHeaders and either executes synchronously
 * (assembleDataAndGetResponse, assembleDataAndGetHead) or enqueues with the DTO's callback. Ranged
 * downloads add a "range: bytes=start-end" header with setRangeToHeaders, and checkHeaders then
 * rejects any response that has neither Content-Range nor "Accept-Ranges: bytes". Error codes come
 * from an ErrCode header on the response or on its prior responses, or, in the Houp variants, from
 * the status code, with certain 401 bodies mapped to "107".
 */
package com.huawei.support.icscbb.util.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.dto.HttpHeaderDto;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.FragmentDownloadException;
import com.huawei.support.icscbb.util.http.exception.HoupDownloadException;
import com.huawei.support.icscbb.util.http.exception.SupportDownloadException;
import com.huawei.wsf.core.HWDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.errors.EncodingException;

/**
 * 网络工具类
 *
 */
public class NetWorkUtil {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(NetWorkUtil.class);

    /**
     * Used by isLoginError to parse a 401 body into a String-to-String map; the anonymous subclass
     * keeps the generic type available to fastjson at runtime.
     */
    private static final TypeReference<HashMap<String, String>> MAP_TYPE_REFERENCE =
            new TypeReference<HashMap<String, String>>() {
            };


    /**
     * Chunk size for copying the input stream to disk in writeFile.
     */
    private static final int READ_BYTES = 4096;

    /**
     * End-of-stream value returned by InputStream.read, which ends the copy loop.
     */
    private static final int READ_BYTE = -1;

    /**
     * Timeouts in seconds; only setDefaultHttpSetting applies these three values.
     */
    private static final long HTTP_READTIMEOUT = 10L;

    private static final long HTTP_CONNECTTIMEOUT = 10L;

    private static final long HTTP_WRITETIMEOUT = 10L;

    /**
     * Compared with the "errorCode" field of a 401 JSON body, and returned or thrown in place of
     * the status code when it matches.
     */
    private static final String UN_LOGIN_ERROR_CODE = "107";

    private static final String HEAD_CONTENT_LENGTH = "Content-Length";

    private static final String HEAD_CONTENT_DISPOSITION = "Content-Disposition";

    private static final String HEAD_ACCEPT_RANGES = "Accept-Ranges";

    private static final String HEAD_CONTENT_RANGE = "Content-Range";

    /**
     * Response header holding a download error code; it is read from the final response and from
     * earlier redirect responses.
     */
    private static final String HEAD_DOWNLOAD_ERRCODE = "ErrCode";

    private static final String HEAD_ACCEPT_RANGES_BYTES = "bytes";

    /**
     * Lowercase is accepted because HTTP header names are case-insensitive.
     */
    private static final String HEAD_RANGE = "range";

    /**
     * Filled with start and end byte offsets, both inclusive: 0 and 1023 give "bytes=0-1023", and
     * 0 and 0 ask for a single byte.
     */
    private static final String HEAD_RANGE_VALUE = "bytes=%s-%s";

    private static final String CONTENTTYPE_JSON = "application/json; charset=utf-8";

    /**
     * Matched case-insensitively as substrings of the exception's own class name, not its type
     * hierarchy, so an SSL subclass whose name contains neither string is not converted.
     */
    private static final List<String> SSL_EXCEPTION_NAMES =
            Collections.unmodifiableList(Arrays.asList("javax.net.ssl.SSLException",
                    "javax.net.ssl.SSLHandshakeException"));

    /**
     * Static members only, so instances are not created.
     */
    private NetWorkUtil() {
    }

    /**
     * 请求并获取返回内容(GET)
     *
     * @param httpClient 参数对象
     * @return 返回内容
     */
    public static String get(HttpClientDto httpClient) throws DownloadException {
        String result = StringUtils.EMPTY;
        // try-with-resources closes the response, and so its body, after the string is read; a
        // null response is allowed and simply not closed.
        try (Response response = assembleDataAndGetResponse(httpClient, false)) {
            // A null response means the DTO or its OkHttp client was null; a null response or any
            // non-2xx status raises DownloadException.
            if (response == null || !response.isSuccessful()) {
                throw new DownloadException("Get response fail.");
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // string() reads the whole body into memory; a missing body leaves the result as
                // the empty string.
                result = responseBody.string();
            }
        } catch (IOException e) {
            // Plain IO failures are only logged, so the caller receives the empty string; SSL
            // failures escape as CustomSslException.
            responseExceptionHandler(e);
        }
        return result;
    }

    /**
     * 请求并获取返回内容(POST)
     *
     * @param httpClient 参数对象
     * @return 返回内容
     */
    public static String post(HttpClientDto httpClient) throws DownloadException {
        String result = StringUtils.EMPTY;
        // Same flow as get, but the request carries a POST body built by getBodyFromParam.
        try (Response response = assembleDataAndGetResponse(httpClient, true)) {
            if (response == null || !response.isSuccessful()) {
                throw new DownloadException("Post response fail.");
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                result = responseBody.string();
            }
        } catch (IOException e) {
            responseExceptionHandler(e);
        }
        return result;
    }

    /**
     * Logs every IOException, then rethrows SSL-named ones as CustomSslException; since no throws
     * clause is declared, that exception is unchecked and passes through the callers' IOException
     * catch blocks.
     */
    private static void responseExceptionHandler(IOException e) {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "AssembleDataAndGetResponse fail.", e);
        if (SSL_EXCEPTION_NAMES.stream()
                .anyMatch(sslExceptionName -> StringUtils.containsIgnoreCase(e.getClass()
                        .getName(), sslExceptionName))) {
            throw new CustomSslException("HTTPS Certificate verification failed.", e);
        }
    }

    /**
     * 异步请求
     *
     * @param httpClient 参数对象
     */
    public static void getByAsync(HttpClientDto httpClient) {
        // A null DTO or null client returns quietly, and the callback is never invoked, so callers
        // get no failure signal in those cases.
        if (httpClient == null) {
            return;
        }

        HttpClientDto newClient = setProxy(httpClient);

        OkHttpClient client = newClient.getHttpClient();
        if (client == null) {
            return;
        }
        // No method is set, so the builder sends a GET.
        Request.Builder builder = new Request.Builder().url(newClient.getUrl());

        Headers headers = generateHeaders(newClient.getHeaders());
        builder.headers(headers);

        Request request = builder.build();
        // enqueue returns at once; the outcome arrives later on the callback taken from the DTO,
        // on an OkHttp dispatcher thread.
        client.newCall(request)
                .enqueue(newClient.getCallback());
    }

    /**
     * 异步请求
     *
     * @param httpClient 参数对象
     */
    public static void postByAsync(HttpClientDto httpClient) {
        if (httpClient == null) {
            return;
        }

        HttpClientDto newClient = setProxy(httpClient);

        OkHttpClient client = newClient.getHttpClient();
        if (client == null) {
            return;
        }

        // POST counterpart of getByAsync: same early returns, body from getBodyFromParam, result
        // delivered to the DTO callback.
        Request request = new Request.Builder().url(newClient.getUrl())
                .post(getBodyFromParam(httpClient))
                .headers(generateHeaders(newClient.getHeaders()))
                .build();
        client.newCall(request)
                .enqueue(newClient.getCallback());
    }

    /**
     * 使用InputStream获取数据
     *
     * @param httpClient 参数对象
     * @return 返回InputStream
     */
    public static InputStream getInputStream(HttpClientDto httpClient) throws DownloadException {
        // Non-split, non-Houp variant: only the ErrCode header of the immediate prior response is
        // checked, and the caller must close the returned stream, which may be null.
        return getResponseByteStream(false, httpClient, false);
    }

    /**
     * 使用InputStream获取数据
     *
     * @param httpClient 参数对象
     * @return 返回InputStream
     */
    public static InputStream getInputStreamForHoup(HttpClientDto httpClient) throws DownloadException {
        // Houp variant: any non-2xx status throws HoupDownloadException carrying the status code,
        // or "107" for the matching 401 body.
        return getResponseByteStream(false, httpClient, true);
    }

    /**
     * 根据文件路径写入文件
     *
     * @param saveDir     保存目录
     * @param fileName    文件名称
     * @param inputStream 输入流
     * @return 写文件成功或失败
     */
    public static boolean writeFile(String saveDir, String fileName, InputStream inputStream) {
        // Copies the stream into saveDir/fileName and reports success as a boolean instead of
        // throwing; the input stream is not closed here, so its caller keeps ownership of it.
        byte[] bytes = new byte[READ_BYTES];
        String savePath;
        try {
            // Creates the directory if missing and canonicalizes it, so the containment check
            // below compares resolved paths.
            savePath = getDownloadSaveDir(saveDir);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, e.getMessage());
            return Boolean.FALSE;
        }

        String filePath = savePath + File.separator + fileName;

        File file = FileUtils.getFile(filePath);
        try {
            // The canonical target must lie under savePath; for example, with savePath "/data/dl"
            // the name "../x" resolves to "/data/x" and is refused.
            if (!isInsideDirectory(savePath, file)) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Write file error, the file path is {0}", filePath);
                return Boolean.FALSE;
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Write file error, the file path is {0}", filePath);
            return Boolean.FALSE;
        }
        // commons-io openOutputStream creates missing parent directories and opens without append,
        // so an existing file is overwritten.
        try (FileOutputStream fileOutputStream = FileUtils.openOutputStream(file)) {
            // Copies in chunks of up to 4096 bytes until read returns -1; each write uses len so a
            // short final chunk is not padded.
            int len = inputStream.read(bytes);
            while (len != READ_BYTE) {
                fileOutputStream.write(bytes, 0, len);
                len = inputStream.read(bytes);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Write file error, the file path is {0}", filePath);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * The separator is appended before comparing so that a sibling such as "/data/dl2/x" does not
     * pass for "/data/dl"; a directory that already ends in a separator, such as the root, is used
     * as is.
     */
    private static boolean isInsideDirectory(String dirPath, File file) throws IOException {
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Creates the directory tree when it does not exist and throws IOException when creation
     * fails; the canonical path returned has "." and ".." segments resolved.
     */
    private static String getDownloadSaveDir(String saveDir) throws IOException {
        File downloadFile = FileUtils.getFile(saveDir);
        if (!downloadFile.exists() && !downloadFile.mkdirs()) {
            throw new IOException("Create new directory failed.");
        }
        return downloadFile.getCanonicalPath();
    }

    /**
     * 使用InputStream获取分割包的输入流
     *
     * @param httpClient 参数对象
     * @return 范围内数据
     */
    public static InputStream getSplitInputStream(HttpClientDto httpClient) throws DownloadException {
        // Adds a range header built from the DTO start and end positions, then requires range
        // support: a response without Content-Range or "Accept-Ranges: bytes" throws
        // FragmentDownloadException.
        HttpClientDto newHttpClient = setRangeToHeaders(httpClient);
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "getSplitIS start");
        return NetWorkUtil.getResponseByteStream(true, newHttpClient, false);
    }

    /**
     * 使用InputStream获取分割包的输入流
     *
     * @param httpClient 参数对象
     * @return 范围内数据
     */
    public static InputStream getSplitInputStreamForHoup(HttpClientDto httpClient)
            throws DownloadException {
        // Same as getSplitInputStream, but error detection follows the Houp status-code rules.
        HttpClientDto newHttpClient = setRangeToHeaders(httpClient);
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "getSplitIS start");
        return NetWorkUtil.getResponseByteStream(true, newHttpClient, true);
    }

    /**
     * 获取分片数据
     *
     * @param httpClient 请求的httpclient对象
     */
    public static void getSplitInputStreamByAsync(HttpClientDto httpClient) throws DownloadException {
        // Makes two requests with the same range header: a synchronous one whose response is
        // checked for range support and then closed, then an asynchronous one for the data.
        HttpClientDto newHttpClient = setRangeToHeaders(httpClient);
        // Throws FragmentDownloadException before anything is enqueued when the server ignores
        // ranges; network errors here are only logged, and the async request still goes out.
        checkFragmentDownloadLink(newHttpClient);
        NetWorkUtil.getByAsync(newHttpClient);
    }

    /**
     * 获取头信息
     *
     * @param httpClient 参数对象
     * @return HttpHeaderDto
     */
    public static HttpHeaderDto getHeadersForHoup(HttpClientDto httpClient) {
        return getHttpHeaderDto(httpClient, true);
    }

    /**
     * 获取头信息
     *
     * @param httpClient 参数对象
     * @return HttpHeaderDto
     */
    public static HttpHeaderDto getHeaders(HttpClientDto httpClient) {
        return getHttpHeaderDto(httpClient, false);
    }

    /**
     * Issues a HEAD request and collects size, file name, error code and range support into one
     * HttpHeaderDto; it returns null when there is no response or the request fails.
     */
    private static HttpHeaderDto getHttpHeaderDto(HttpClientDto httpClient, boolean isHoup) {
        HttpHeaderDto httpHeader = null;
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "getHeaders start");
        try (Response response = assembleDataAndGetHead(httpClient)) {
            if (response != null) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "getHeaders response code:" + response.code());
                CodeCCUtils.INSTANCE.infoLog(LOGGER,
                        "after getHeaders request method:" + response.request()
                                .method());
                Headers headers = response.headers();
                CodeCCUtils.INSTANCE.infoLog(LOGGER,
                        "after getHeads response request-headers:" + response.request()
                                .headers()
                                .toString());
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "after getHeaders response headers:" + headers.toString());
                // Prefers the total from Content-Range over Content-Length, so a ranged reply such
                // as "bytes 0-0/5000" reports 5000 rather than 1.
                String sizeStr = getFileSizeByRange(headers);
                String fileName = processFileName(headers.get(HEAD_CONTENT_DISPOSITION));
                String errCode;
                if (isHoup) {
                    errCode = getErrorCodeFromHoupResponse(response);
                } else {
                    errCode = getErrorCodeFromResponse(response);
                }
                // Any error code forces the size to blank, which becomes 0 below.
                if (StringUtils.isNotBlank(errCode)) {
                    sizeStr = StringUtils.EMPTY;
                }
                boolean isFragmentDownloadLink = true;
                // Lack of range support is not an error here; it only sets the flag to false.
                try {
                    checkHeaders(response);
                } catch (DownloadException downloadException) {
                    isFragmentDownloadLink = false;
                }
                // A blank size string becomes 0; otherwise it is parsed as a decimal long.
                httpHeader = new HttpHeaderDto().setSize(StringUtils.isBlank(sizeStr) ? 0 : Long.parseLong(sizeStr))
                        .setFileName(fileName)
                        .setErrCode(errCode)
                        .setFragmentDownloadLink(isFragmentDownloadLink)
                        .setHeaders(headers);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AssembleDataAndGetHead fail", e);
        }
        return httpHeader;
    }

    /**
     * Success yields an empty string; a failure yields "107" for the matching 401 body, otherwise
     * the numeric status as text, e.g. "404".
     */
    private static String getErrorCodeFromHoupResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            return StringUtils.EMPTY;
        } else {
            return isLoginError(response) ? UN_LOGIN_ERROR_CODE : String.valueOf(response.code());
        }
    }

    /**
     * True only for status 401 whose body parses to a non-empty map with errorCode "107"; reading
     * the body consumes it, so it cannot be read again afterwards.
     */
    private static boolean isLoginError(Response response) throws IOException {
        if ((response.code() == HttpStatusCode.HTTP_STATUS_CODE_401.getCode()) && Objects.nonNull(response.body())) {
            String bodyStr = response.body()
                    .string();
            Map<String, String> responseMap = JSONObject.parseObject(bodyStr, MAP_TYPE_REFERENCE);
            return MapUtils.isNotEmpty(responseMap) && StringUtils.equals(responseMap.get("errorCode"),
                    UN_LOGIN_ERROR_CODE);
        }
        return false;
    }

    /**
     * Walks from the final response back through priorResponse, the earlier redirect or auth
     * responses, checking at most 6 of them and stopping at the first non-blank ErrCode header.
     */
    private static String getErrorCodeFromResponse(Response response) {
        if (response == null) {
            return StringUtils.EMPTY;
        }
        int times = 6;
        int index = 0;
        Response priorRes = response;
        String errCode = StringUtils.EMPTY;
        // Example: a final 200 without ErrCode whose prior 302 carries one ends the loop with
        // index 2 and that code.
        while (index < times && StringUtils.isBlank(errCode) && priorRes != null) {
            errCode = getSupportDownloadErrCode(priorRes.headers());
            priorRes = priorRes.priorResponse();
            index++;
        }
        if (StringUtils.isNotBlank(errCode)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "check [{0}] times and find error code [{1}]", index, errCode);
        } else if (index == times) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "check [{0}] times but didn't find any error code", times);
        }
        return errCode;
    }

    private static String getSupportDownloadErrCode(Headers headers) {
        String errCode = headers.get(HEAD_DOWNLOAD_ERRCODE);
        return Optional.ofNullable(errCode)
                .orElse(StringUtils.EMPTY);
    }

    /**
     * Takes the text after the last "/" of Content-Range when the slash is neither the first nor
     * the last character; for example, "bytes 0-0/52428800" gives "52428800". Otherwise the
     * Content-Length value is kept, which may be null.
     */
    private static String getFileSizeByRange(Headers headers) {
        String sizeStr = headers.get(HEAD_CONTENT_LENGTH);
        String rang = Optional.ofNullable(headers.get(HEAD_CONTENT_RANGE))
                .orElse(StringUtils.EMPTY);
        int index = rang.lastIndexOf("/");
        if (StringUtils.isNotBlank(rang) && (index > 0) && (index + 1 < rang.length())) {
            sizeStr = rang.substring(index + 1);
        }
        return sizeStr;
    }

    /**
     * 获取文件大小
     *
     * @param httpClient 参数对象
     */
    public static Long getDownloadSize(HttpClientDto httpClient) {
        // Sends a GET for the byte range 0-0, so a range-aware server returns one byte and states
        // the full size after the "/" in Content-Range.
        long size = 0L;
        Map<String, String> headers = Optional.ofNullable(httpClient.getHeaders())
                .orElse(new HashMap<>());
        headers.put(HEAD_RANGE,
                String.format(Locale.ENGLISH, HEAD_RANGE_VALUE, 0, 0));
        HttpClientDto rangeClient = httpClient.newBuilder()
                .headers(headers)
                .build();
        try (Response response = assembleDataAndGetResponse(rangeClient, false)) {
            if (response == null) {
                return size;
            }
            String contentRange = response.header(HEAD_CONTENT_RANGE);
            String sizeStr;
            // Falls back to Content-Length when Content-Range is missing or its slash is at the
            // start or end; a server that ignores ranges then reports the full length.
            if (StringUtils.isBlank(contentRange) || (contentRange.indexOf("/") <= 0)
                    || (contentRange.indexOf("/") >= contentRange.length() - 1)) {
                sizeStr = response.header(HEAD_CONTENT_LENGTH);
            } else {
                sizeStr = contentRange.substring(contentRange.indexOf("/") + 1);
            }
            size = StringUtils.isBlank(sizeStr) ? size : Long.parseLong(sizeStr);
        } catch (IOException | NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AssembleDataAndGetResponse fail.", e);
        }
        return size;
    }

    /**
     * 获取下载连接的文件名称
     *
     * @param httpClient 请求参数
     * @return 仅返回文件名"名称.后缀"
     */
    public static String getDownloadName(HttpClientDto httpClient) {
        // Adds the range header bytes=0-0, then reads Content-Disposition from a HEAD request and
        // extracts the quoted filename.
        Map<String, String> headers = Optional.ofNullable(httpClient.getHeaders())
                .orElse(new HashMap<>());
        headers.put(HEAD_RANGE,
                String.format(Locale.ENGLISH, HEAD_RANGE_VALUE, 0, 0));
        String fileName = getHeadValueByName(HEAD_CONTENT_DISPOSITION,
                httpClient.newBuilder().headers(headers).build());
        return processFileName(fileName);
    }

    /**
     * 获取下载连接的文件名称
     *
     * @param paramUrl 请求链接
     * @return 仅返回文件名"名称.后缀"
     */
    public static String getDownloadNameByUrl(String paramUrl) {
        String fileName = StringUtils.EMPTY;
        String url = paramUrl;
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            URL urlDo = new URL(url);
            String path = urlDo.getPath();
            if (StringUtils.isNotBlank(path)) {
                // Keeps the last path segment without the query: "host/a/b.zip?x=1" gives "b.zip",
                // and a path ending in "/" gives the empty string.
                fileName = path.substring(path.lastIndexOf("/") + 1);
            }
        } catch (MalformedURLException e) {
            // A URL that still cannot be parsed is logged, and the empty string is returned.
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Failed to convert the URL.");
        }
        return fileName;
    }

    /**
     * 根据头字段的名称获取对应的value值
     *
     * @param key        头字段的名称
     * @param httpClient 请求参数
     * @return 头字段的名称对应的value值
     */
    public static String getHeadValueByName(String key, HttpClientDto httpClient) {
        // Uses a HEAD request; the result is empty only when no response exists or the call fails,
        // and response.header returns null when the header is absent.
        String value = StringUtils.EMPTY;
        try (Response response = assembleDataAndGetHead(httpClient)) {
            if (response != null) {
                value = response.header(key);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AssembleDataAndGetHead fail.", e);
        }
        return value;
    }

    /**
     * Returns a new client with 10-second read, write and connect timeouts; newBuilder shares the
     * original client's connection pool and dispatcher, and null is passed through unchanged.
     */
    public static OkHttpClient setDefaultHttpSetting(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            return okHttpClient;
        } else {
            return okHttpClient.newBuilder()
                    .readTimeout(HTTP_READTIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(HTTP_WRITETIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(HTTP_CONNECTTIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * 使用InputStream获取数据，返回的流由调用方关闭
     *
     * @param isSplit    是否是多线程下载需要分段
     * @param httpClient 参数对象
     * @return 返回InputStream
     */
    private static InputStream getResponseByteStream(boolean isSplit, HttpClientDto httpClient, boolean isHoup)
            throws DownloadException {
        try {
            // The response is not closed on the success path, because the returned byte stream
            // reads from it; closing that stream releases the connection.
            Response response = assembleDataAndGetResponse(httpClient, false);
            if (response == null) {
                return null;
            }
            CodeCCUtils.INSTANCE.infoLog(LOGGER,
                    " after getSplitIS-response request-method:" + response.request()
                            .method());
            CodeCCUtils.INSTANCE.infoLog(LOGGER, " after getSplitIS-response request-code:" + response.code());
            CodeCCUtils.INSTANCE.infoLog(LOGGER,
                    " after getSplitIS-response request-headers:" + response.request()
                            .headers());
            CodeCCUtils.INSTANCE.infoLog(LOGGER, " after getSplitIS-response headers:" + response.headers());
            // Error checks run before the range check, so an error code is reported in preference
            // to a range failure; each check closes the response before throwing.
            if (isHoup) {
                handlerHoupErrorCode(response);
            } else {
                checkPriorResponseHeaders(response);
            }
            if (isSplit) {
                checkHeaders(response);
            }
            return response.body()
                    .byteStream();
        } catch (IOException e) {
            // IO failures, including reading a 401 body in isLoginError, are logged and end in a
            // null return.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AssembleDataAndGetResponse fail.", e);
        }
        return null;
    }

    private static Response assembleDataAndGetResponse(HttpClientDto httpClient, boolean isPost)
            throws IOException {
        // A null DTO or null client gives a null response, which every caller treats as failure or
        // "no data".
        if (httpClient == null) {
            return null;
        }

        HttpClientDto newClient = setProxy(httpClient);

        OkHttpClient client = newClient.getHttpClient();
        if (client == null) {
            return null;
        }

        Request.Builder builder = new Request.Builder().url(newClient.getUrl());
        // Without a body the builder stays a GET.
        if (isPost) {
            RequestBody body = getBodyFromParam(httpClient);
            builder.post(body);
        }
        Headers headers = generateHeaders(newClient.getHeaders());
        // headers replaces all headers on the builder with the DTO map.
        builder.headers(headers);
        Request request = builder.build();
        CodeCCUtils.INSTANCE.infoLog(LOGGER, " before getSplitIS-response request-method:" + request.method());
        CodeCCUtils.INSTANCE.infoLog(LOGGER, " before getSplitIS-response request-header:" + request.headers());
        // Blocks until the response headers arrive; the caller owns the returned response and must
        // close it.
        return client.newCall(request)
                .execute();
    }

    /**
     * Same assembly as the GET path, but the HEAD method means the server sends headers only,
     * which callers use for size, name and error checks.
     */
    private static Response assembleDataAndGetHead(HttpClientDto httpClient) throws IOException {
        if (httpClient == null) {
            return null;
        }

        HttpClientDto newClient = setProxy(httpClient);

        OkHttpClient client = newClient.getHttpClient();
        if (client == null) {
            return null;
        }

        Request.Builder builder = new Request.Builder().head()
                .url(newClient.getUrl());
        Headers headers = generateHeaders(newClient.getHeaders());
        builder.headers(headers);
        Request request = builder.build();
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "before getHead request method:" + request.method());
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "before getHead request headers:" + request.headers()
                .toString());
        return client.newCall(request)
                .execute();
    }

    /**
     * A blank media type defaults to JSON in UTF-8; MediaType.parse returns null for an
     * unparseable type, which leaves the body without a content type.
     */
    private static RequestBody getBodyFromParam(HttpClientDto httpClient) {
        String contentType = httpClient.getMediaType();
        if (StringUtils.isBlank(httpClient.getMediaType())) {
            contentType = CONTENTTYPE_JSON;
        }
        return RequestBody.create(getBodyJson(httpClient), MediaType.parse(contentType));
    }

    /**
     * An explicit body string wins; otherwise a non-empty params map is serialized as a JSON
     * object, e.g. {"a":"1"}; otherwise the body is empty.
     */
    private static String getBodyJson(HttpClientDto httpClient) {
        if (StringUtils.isNotBlank(httpClient.getBody())) {
            return httpClient.getBody();
        }
        Map<String, String> params = httpClient.getParams();
        if (MapUtils.isNotEmpty(params)) {
            return JSON.toJSONString(params);
        } else {
            return StringUtils.EMPTY;
        }
    }

    /**
     * Probes range support with a full GET and closes the response afterwards; network failures
     * are only logged and do not stop the caller.
     */
    private static void checkFragmentDownloadLink(HttpClientDto httpClient) throws DownloadException {
        try (Response response = assembleDataAndGetResponse(httpClient, false)) {
            if (response != null) {
                checkHeaders(response);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AssembleDataAndGetResponse fail.", e);
        }
    }

    /**
     * Passes when Content-Range is present or Accept-Ranges equals "bytes" in any case; "none" or
     * a missing header fails, and the response is closed before FragmentDownloadException is
     * thrown.
     */
    private static void checkHeaders(Response response) throws DownloadException {
        String acceptRanges = response.header(HEAD_ACCEPT_RANGES);
        String contentRange = response.header(HEAD_CONTENT_RANGE);
        if (!(StringUtils.isNotBlank(contentRange) || StringUtils.equalsIgnoreCase(acceptRanges,
                HEAD_ACCEPT_RANGES_BYTES))) {
            response.close();
            throw new FragmentDownloadException("The resource does not support segment download.");
        }
    }

    /**
     * Looks only one step back, at the immediate prior response; unlike getErrorCodeFromResponse,
     * it ignores the final response's own ErrCode and older redirects.
     */
    private static void checkPriorResponseHeaders(Response response) throws DownloadException {
        Response priorRes = response.priorResponse();
        String errCode = StringUtils.EMPTY;
        if (priorRes != null) {
            errCode = getSupportDownloadErrCode(priorRes.headers());
        }
        if (StringUtils.isBlank(errCode)) {
            return;
        }
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Has support error code, code is {0}", errCode);
        response.close();
        throw new SupportDownloadException(errCode);
    }

    /**
     * Any non-2xx status produces a non-blank code, either "107" or the status text, so every
     * failure closes the response and throws HoupDownloadException.
     */
    private static void handlerHoupErrorCode(Response response) throws DownloadException, IOException {
        if (response.isSuccessful()) {
            return;
        }
        String errorCode = isLoginError(response) ? UN_LOGIN_ERROR_CODE : String.valueOf(response.code());
        if (StringUtils.isNotBlank(errorCode)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Has houp error code, code is {0}", errorCode);
            response.close();
            throw new HoupDownloadException(errorCode);
        }
    }

    /**
     * 设置代理
     *
     * @param httpClient 参数对象
     */
    private static HttpClientDto setProxy(HttpClientDto httpClient) {
        // Returns the DTO as given unless it has a client and both proxy host and port are
        // non-blank.
        if (httpClient == null) {
            return httpClient;
        }
        String host = httpClient.getProxyHost();
        String port = httpClient.getProxyPort();
        String userName = httpClient.getProxyUserName();
        String password = httpClient.getProxyPassword();
        OkHttpClient client = httpClient.getHttpClient();

        if (client == null || StringUtils.isAnyBlank(host, port)) {
            return httpClient;
        }

        OkHttpClient.Builder builder = client.newBuilder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port))));
        // Credentials are attached when the user name or the password is non-blank; the
        // authenticator runs when the proxy challenges and retries with a Basic
        // Proxy-Authorization header.
        if (!StringUtils.isAllBlank(userName, password)) {
            builder.proxyAuthenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) {
                    String credential = Credentials.basic(userName, password);
                    return response.request()
                            .newBuilder()
                            .header("Proxy-Authorization", credential)
                            .build();
                }
            });
        }

        // Builds a new DTO carrying the proxied client; all request paths then take the client
        // from this returned object.
        return httpClient.newBuilder()
                .httpClient(builder.build())
                .build();
    }

    /**
     * Copies each map entry as a header; OkHttp's add rejects a null or malformed name or value
     * with an exception, and an empty or null map yields no headers.
     */
    private static Headers generateHeaders(Map<String, String> params) {
        Headers.Builder builder = new Headers.Builder();
        if (MapUtils.isNotEmpty(params)) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Example: start 1024 and end 2047 give "range: bytes=1024-2047"; any existing "range" entry
     * is replaced.
     */
    private static HttpClientDto setRangeToHeaders(HttpClientDto httpClient) {
        if (httpClient == null) {
            return httpClient;
        }
        Map<String, String> mapHeaders = httpClient.getHeaders();
        if (MapUtils.isEmpty(mapHeaders)) {
            mapHeaders = new HashMap<>();
        }
        mapHeaders.put(HEAD_RANGE,
                String.format(Locale.ENGLISH, HEAD_RANGE_VALUE, httpClient.getStartPos(), httpClient.getEndPos()));
        return httpClient.newBuilder()
                .headers(mapHeaders)
                .build();
    }

    /**
     * Takes the quoted value from a Content-Disposition such as `attachment; filename="a b.zip"`,
     * giving "a b.zip"; unquoted or filename* forms are not matched and leave the name empty.
     */
    private static String processFileName(String fileName) {
        String name = StringUtils.EMPTY;
        if (StringUtils.isBlank(fileName)) {
            return name;
        }
        String[] split = fileName.split(";");
        String key = "filename=\"";
        for (String s : split) {
            String newStr = s.trim();
            if (newStr.contains(key)) {
                // The value runs from after `filename="` to the last quote in that segment, and
                // the loop stops at the first segment containing the key.
                name = newStr.substring(newStr.indexOf(key) + key.length(), newStr.lastIndexOf("\""));
                break;
            }
        }
        try {
            // The extracted name goes through HWDecoder.decodeFromURL with UTF-8; on
            // EncodingException the undecoded name is returned.
            name = HWDecoder.decodeFromURL(name, "utf-8");
        } catch (EncodingException e) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "decode fileName fail.", e);
        }
        return name;
    }
}
