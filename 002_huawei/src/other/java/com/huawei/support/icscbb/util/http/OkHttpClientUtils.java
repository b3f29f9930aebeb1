/*
 * Static helpers that run blocking GET and POST calls through the OkHttpClient held by an
 * HttpClientDto, and that download a response body to a file. The request methods check the client
 * and URL, add the DTO headers through generateHeaders, and hand the Request to getResult.
 * getResult returns the body text of a 2xx response and an empty string otherwise. The POST path
 * merges the URL query parameters with the DTO params into a single JSON body. download builds its
 * request the same way, then downloadProcess streams the body into the save directory in 4096-byte
 * chunks and reports progress, success or failure to a DownloadListener.
 */
package com.huawei.support.icscbb.util.http;

import com.alibaba.fastjson.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * OkHttpClient工具类
 *
 */
public class OkHttpClientUtils {
    private static final CommonLogger LOGGER =
            CommonLoggerFactory.getLogger(OkHttpClientUtils.class);

    /**
     * Size of the reused read buffer; each downloading callback follows a read of at most this
     * many bytes.
     */
    private static final int BYTE_LENGTH = 4096;
    private static final int EOF = -1;
    /**
     * Scale that turns the sum/total ratio into a 0–100 percentage.
     */
    private static final int TOTAL_PROCESS = 100;

    private OkHttpClientUtils() {
    }

    /**
     * get方法
     *
     * @param httpClientDto 请求参数
     * @return 请求结果字符串
     */
    public static String obtainGetMethodResult(HttpClientDto httpClientDto) {
        // A null client returns an empty string without logging, whereas a blank URL below is
        // logged.
        OkHttpClient httpClient = httpClientDto.getHttpClient();
        if (httpClient == null) {
            return StringUtils.EMPTY;
        }

        String url = httpClientDto.getUrl();
        if (StringUtils.isBlank(url)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "obtainGetMethodResult, url is " + null + '.');
            return StringUtils.EMPTY;
        }
        Request.Builder builder;
        try {
            // Request.Builder.url throws IllegalArgumentException for a string that is not a valid
            // http or https URL; it is caught so the caller gets an empty string instead of an
            // exception.
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException exception) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The get http request url is Illegal.");
            return StringUtils.EMPTY;
        }

        Map<String, String> mapHeaders = httpClientDto.getHeaders();
        // Headers are applied only when the map has entries; builder.headers replaces all headers
        // on the builder with this set.
        if (MapUtils.isNotEmpty(mapHeaders)) {
            Headers headers = generateHeaders(mapHeaders);
            builder.headers(headers);
        }
        Request request = builder.build();
        return getResult(request, httpClient);
    }

    /**
     * post请求
     *
     * @param httpClientDto 请求参数
     * @return url请求结果
     */
    public static String obtainPostMethodResult(HttpClientDto httpClientDto) {
        OkHttpClient httpClient = httpClientDto.getHttpClient();
        if (httpClient == null) {
            return StringUtils.EMPTY;
        }

        String url = httpClientDto.getUrl();
        String mediaType = httpClientDto.getMediaType();
        // The media type is required as well as the URL, because getRequestBody parses it to label
        // the JSON body.
        if (StringUtils.isAnyBlank(url, mediaType)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "obtainPostMethodResult, url or mediaType is " + null + '.');
            return StringUtils.EMPTY;
        }

        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException exception) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The post http request url is Illegal.");
            return StringUtils.EMPTY;
        }

        Map<String, String> mapHeaders = httpClientDto.getHeaders();
        if (MapUtils.isNotEmpty(mapHeaders)) {
            Headers headers = generateHeaders(mapHeaders);
            builder.headers(headers);
        }

        // The full URL, query string included, stays on the request, so URL parameters are sent
        // both in the query and in the JSON body.
        RequestBody body = getRequestBody(url, mediaType, httpClientDto.getParams());
        Request request = builder.post(body).build();
        return getResult(request, httpClient);
    }

    /**
     * 获取url解析的结果
     *
     * @param request      请求
     * @param okHttpClient 客户端
     * @return 执行结果
     */
    private static String getResult(Request request, OkHttpClient okHttpClient) {
        String result = StringUtils.EMPTY;
        // execute blocks until the response arrives; try-with-resources closes the Response and
        // its body on every path.
        try (Response execute = okHttpClient.newCall(request).execute()) {
            // A non-2xx status leaves the result empty, so callers see the same value as for a
            // failed call or an empty body.
            if (execute.isSuccessful()) {
                ResponseBody responseBody = execute.body();
                if (responseBody != null) {
                    // string() reads the whole body into memory before returning.
                    result = (responseBody.string());
                }
            }
        } catch (IOException exception) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Http client is Illegal.", exception);
        }
        return result;
    }

    /**
     * 生成post请求体：url参数与传入参数合并为JSON字符串
     *
     * @param url       请求url
     * @param mediaType 请求体格式
     * @param params    参数
     * @return post参数
     */
    private static RequestBody getRequestBody(String url, String mediaType,
                                              Map<String, String> params) {
        Map<String, String> requestBodys = new HashMap<>();

        //url参数
        if (StringUtils.isNotBlank(url) && url.contains("?")) {
            UrlParamUtils.UrlDto urlDto = UrlParamUtils.parse(url);
            requestBodys = urlDto.getParams();
        }
        // A null or empty parse result is replaced with a new HashMap, so the putAll below always
        // has a map to write into.
        if (MapUtils.isEmpty(requestBodys)) {
            requestBodys = new HashMap<>();
        }
        //请求JSON
        if (MapUtils.isNotEmpty(params)) {
            // DTO params are added after the URL params, so they win on a duplicate key: ?a=1&b=2
            // with params {b=3} gives {"a":"1","b":"3"}.
            requestBodys.putAll(params);
        }

        JSONObject paramObj = new JSONObject();
        Set<Map.Entry<String, String>> keySet = requestBodys.entrySet();
        for (Map.Entry<String, String> entry : keySet) {
            paramObj.put(entry.getKey(), entry.getValue());
        }
        String param = paramObj.toJSONString();
        // MediaType.parse yields null for a string it cannot parse, and the body is then created
        // without a content type.
        return RequestBody.Companion.create(param, MediaType.parse(mediaType));
    }

    /**
     * 生成Headers
     *
     * @param headersParams 请求头键值对
     * @return 请求头
     */
    private static Headers generateHeaders(Map<String, String> headersParams) {
        Headers.Builder headersBuilder = new Headers.Builder();

        // An IllegalArgumentException that add throws for an invalid header name or value is not
        // caught here or in any of the public methods.
        if (MapUtils.isNotEmpty(headersParams)) {
            Iterator<Map.Entry<String, String>> iterator = headersParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                headersBuilder.add(key, value);
            }
        }
        return headersBuilder.build();
    }

    /**
     * 下载
     *
     * @param httpClientDto url地址
     * @param saveDir       下载保存的文件夹
     * @param listener      监听器
     * @return 下载结果
     */
    public static boolean download(HttpClientDto httpClientDto, String saveDir, DownloadListener listener,
                                   String fileName) {
        OkHttpClient httpClient = httpClientDto.getHttpClient();
        if (null == httpClient) {
            // This early return does not notify the listener; every later failure path calls
            // downloadFailed.
            return Boolean.FALSE;
        }
        Request.Builder builder;
        try {
            // Unlike the GET and POST methods, there is no blank-URL check, so an invalid URL is
            // caught only through the builder's IllegalArgumentException.
            builder = new Request.Builder().url(httpClientDto.getUrl());
        } catch (IllegalArgumentException exception) {
            listener.downloadFailed();
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The download http request url is Illegal.");
            return Boolean.FALSE;
        }
        //添加请求头
        Map<String, String> mapHeaders = httpClientDto.getHeaders();
        if (MapUtils.isNotEmpty(mapHeaders)) {
            Headers headers = generateHeaders(mapHeaders);
            builder.headers(headers);
        }
        Request request = builder.build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                listener.downloadFailed();
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "The download http response is not successful.");
                return Boolean.FALSE;
            }
            // downloadProcess has already called the listener on both success and failure, so only
            // its result is passed on.
            if (!downloadProcess(saveDir, listener, fileName, response)) {
                return Boolean.FALSE;
            }
        } catch (IOException exception) {
            listener.downloadFailed();
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "IOException", exception);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 下载的过程
     *
     * @param saveDir  下载的路径
     * @param listener 监听器
     * @param fileName 文件名
     * @param response 请求返回的结果
     * @return 下载成功返回true，失败返回false
     */
    private static boolean downloadProcess(String saveDir, DownloadListener listener, String fileName,
                                           Response response) {
        byte[] bytes = new byte[BYTE_LENGTH];
        String savePath;
        try {
            // The directory is resolved and created before any of the body is read; if that fails,
            // the listener is told and nothing is written.
            savePath = getDownloadSaveDir(saveDir);
        } catch (IOException exception) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, exception.getMessage());
            listener.downloadFailed();
            return Boolean.FALSE;
        }

        //获取下载的请求体
        ResponseBody body = response.body();
        //创建文件
        File file = FileUtils.getFile(savePath, fileName);
        try (InputStream inputStream = body.byteStream();
             FileOutputStream fileOutputStream = FileUtils.openOutputStream(file)) {
            // contentLength is -1 when the server sends no length; getProcess then reports 0 after
            // every chunk.
            long total = body.contentLength();
            long sum = 0;
            int len = inputStream.read(bytes);
            while (len != EOF) {
                fileOutputStream.write(bytes, 0, len);
                sum += len;
                // Example: with total 10000, the first 4096-byte chunk gives 4096/10000 = 0.4096,
                // so the listener receives 40.
                int progress = getProcess(sum, total);
                listener.downloading(progress);
                len = inputStream.read(bytes);
            }
            //文件写入完毕
            fileOutputStream.flush();
            // The success callback runs after the flush, while both streams are still open.
            listener.downloadSuccess();
        } catch (IOException exception) {
            // Whatever was already written stays in the file.
            listener.downloadFailed();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 获取当前进度
     *
     * @param sum   已下载的字节数
     * @param total 总字节数
     * @return 百分比进度
     */
    private static int getProcess(long sum, long total) {
        // A zero or unknown total returns 0, which also avoids dividing by zero.
        if (total <= 0) {
            return 0;
        }
        // The ratio is rounded half-up to four decimals, multiplied by 100, then truncated by
        // intValue: 1/3 gives 0.3333, then 33.33, then 33; 2/3 gives 0.6667, then 66.67, then 66;
        // sum equal to total gives 100.
        return BigDecimal.valueOf(sum)
                .divide(BigDecimal.valueOf(total), 4, RoundingMode.HALF_UP)
                .multiply(BigDecimal.valueOf(TOTAL_PROCESS)).intValue();
    }

    /**
     * 获取下载的文件夹
     *
     * @param saveDir 下载的文件夹
     * @return 下载的文件夹canonical全路径.
     * @throws IOException 文件夹创建失败抛出异常
     */
    private static String getDownloadSaveDir(String saveDir) throws IOException {
        File downloadFile = FileUtils.getFile(saveDir);
        // exists() short-circuits, so a path that already exists is used as is; otherwise mkdirs
        // also creates any missing parents.
        if (!downloadFile.exists() && !downloadFile.mkdirs()) {
            throw new IOException("Create new directory failed.");
        }
        // The canonical form resolves "." and ".." segments and symbolic links.
        return downloadFile.getCanonicalPath();
    }

    /**
     * 下载监听
     */
    public interface DownloadListener {
        void downloadSuccess();

        void downloading(int progress);

        void downloadFailed();
    }

}
