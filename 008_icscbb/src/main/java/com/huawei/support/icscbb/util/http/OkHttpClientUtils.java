/*
 * Sends synchronous GET and POST requests on the OkHttpClient held in an HttpClientDto and returns
 * the body text, or streams a GET response into a file while reporting progress to a
 * DownloadListener. Each public method checks the client and URL first, copies the DTO's headers
 * onto the request, then executes it on the caller's thread. Failures are logged and turned into
 * an empty string or false rather than thrown. POST bodies are JSON objects built from the URL's
 * query parameters merged with the DTO's params. download hands the still-open response to
 * downloadProcess, which writes it under a save directory it creates when needed.
 */
package com.huawei.support.icscbb.util.http;

import com.alibaba.fastjson2.JSONObject;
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
 * 封装了 okHttp 的 get 和 post 请求方式<br>
 * 此类方法不会调用任何代理
 */
public class OkHttpClientUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(OkHttpClientUtils.class);

    /**
     * Bytes read per chunk during a download; each chunk triggers one progress callback.
     */
    private static final int BYTE_LENGTH = 4096;

    /**
     * Value InputStream.read returns at end of stream.
     */
    private static final int EOF = -1;

    /**
     * Scale that turns the sum/total ratio into a percentage.
     */
    private static final int TOTAL_PROCESS = 100;

    /**
     * 隐藏默认构造函数
     */
    private OkHttpClientUtils() {
    }

    /**
     * okHttp get 请求，参数包含在url后面
     *
     * @param httpClientDto 需要的httpClient实例
     * @return 返回结果string
     */
    public static String obtainGetMethodResult(HttpClientDto httpClientDto) {
        // httpClientDto must be non-null. A missing client returns an empty string without
        // logging.
        OkHttpClient httpClient = httpClientDto.getHttpClient();
        if (httpClient == null) {
            return "";
        }
        String url = httpClientDto.getUrl();
        if (StringUtils.isBlank(url)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ObtainGetMethodResult, url is null.");
            return "";
        }
        Request.Builder builder;
        try {
            // OkHttp rejects a URL that is not a valid http or https URL with
            // IllegalArgumentException; it is caught here so the call ends with an empty result.
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException exception) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The get http request url is Illegal.", exception);
            return "";
        }
        Map<String, String> mapHeaders = httpClientDto.getHeaders();
        // A null or empty header map skips this step, leaving the request with only OkHttp's
        // default headers.
        if (MapUtils.isNotEmpty(mapHeaders)) {
            Headers headers = generateHeaders(mapHeaders);
            builder.headers(headers);
        }
        Request request = builder.build();
        return getResult(request, httpClient);
    }

    /**
     * okHttp post请求，参数单独封装在param中
     *
     * @param httpClientDto 需要的httpClient实例
     * @return 请求结果
     */
    public static String obtainPostMethodResult(HttpClientDto httpClientDto) {
        OkHttpClient httpClient = httpClientDto.getHttpClient();
        if (httpClient == null) {
            return "";
        }
        String url = httpClientDto.getUrl();
        String mediaType = httpClientDto.getMediaType();
        // Both url and mediaType are required here, unlike on the GET path.
        if (StringUtils.isAnyBlank(url, mediaType)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ObtainPostMethodResult, url or mediaType is null.");
            return "";
        }
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException exception) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The post http request url is Illegal.", exception);
            return "";
        }
        Map<String, String> mapHeaders = httpClientDto.getHeaders();
        if (MapUtils.isNotEmpty(mapHeaders)) {
            Headers headers = generateHeaders(mapHeaders);
            builder.headers(headers);
        }
        // The URL's query parameters are also copied into the body, while the request URL keeps
        // them as well.
        RequestBody body = getRequestBody(url, mediaType, httpClientDto.getParams());
        Request request = builder.post(body).build();
        return getResult(request, httpClient);
    }

    /**
     * 获取http调用结果
     *
     * @param request      请求信息
     * @param okHttpClient 执行请求的客户端
     * @return 请求结果
     */
    private static String getResult(Request request, OkHttpClient okHttpClient) {
        // The empty string covers non-2xx codes, a missing body and IOException; only the
        // IOException is logged.
        String result = "";
        // execute blocks the calling thread; try-with-resources closes the response and its body
        // after reading.
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    result = responseBody.string();
                }
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Http client is Illegal.", e);
        }
        return result;
    }

    /**
     * 获取请求体
     *
     * @param url        请求地址
     * @param mediaType  媒体类型
     * @param headParams 请求参数
     * @return 请求体
     */
    private static RequestBody getRequestBody(String url, String mediaType, Map<String, String> headParams) {
        // 判断URL是否携带?参数
        Map<String, String> requestBodys = new HashMap<>();
        // Query parameters are taken only when the URL contains a question mark, and UrlParamUtils
        // does the parsing.
        if (StringUtils.isNotBlank(url) && url.contains("?")) {
            UrlParamUtils.UrlDto urlDto = UrlParamUtils.parse(url);
            requestBodys = urlDto.getParams();
        }
        // A null or empty parse result is replaced with a new HashMap so putAll below has a
        // mutable target.
        if (MapUtils.isEmpty(requestBodys)) {
            requestBodys = new HashMap<>();
        }
        if (MapUtils.isNotEmpty(headParams)) {
            // params are added last, so they win on a shared key: a query value b=2 and a param
            // b=3 give b=3 in the body.
            requestBodys.putAll(headParams);
        }
        // Every value is put as a string, so the JSON holds only string members, in HashMap
        // iteration order.
        JSONObject paramObj = new JSONObject();
        Set<Map.Entry<String, String>> keySet = requestBodys.entrySet();
        for (Map.Entry<String, String> entry : keySet) {
            paramObj.put(entry.getKey(), entry.getValue());
        }
        String param = paramObj.toJSONString();
        // MediaType.parse returns null for a string it cannot parse, and the body then carries no
        // content type.
        return RequestBody.Companion.create(param, MediaType.parse(mediaType));
    }

    /**
     * 如果有http的头部参数设置参数
     *
     * @param headersParams headersParams
     * @return 请求头
     */
    private static Headers generateHeaders(Map<String, String> headersParams) {
        // Builds a fresh Headers on each call. Map keys are unique, so each name is added once.
        Headers.Builder headersBuilder = new Headers.Builder();
        if (MapUtils.isNotEmpty(headersParams)) {
            Iterator<Map.Entry<String, String>> iterator = headersParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Headers.Builder.add validates names and values and throws for characters that
                // HTTP headers do not allow.
                headersBuilder.add(key, value);
            }
        }
        return headersBuilder.build();
    }

    /**
     * 请求返回流，包装
     *
     * @param httpClientDto  需要的httpClient实例
     * @param saveDir        保存地址
     * @param downloadEntity callback
     * @param fileName       文件名称
     * @return 是否下载成功
     */
    public static boolean download(HttpClientDto httpClientDto, String saveDir, DownloadListener downloadEntity,
                                   String fileName) {
        // A null client returns false before any listener call. Every later failure path calls
        // downloadFailed, so downloadEntity must be non-null from here on.
        OkHttpClient httpClient = httpClientDto.getHttpClient();
        if (httpClient == null) {
            return Boolean.FALSE;
        }
        Request.Builder builder;
        try {
            // OkHttp throws IllegalArgumentException here for a URL that is not a valid http or
            // https URL.
            builder = new Request.Builder().url(httpClientDto.getUrl());
        } catch (IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Download url is illegal.");
            downloadEntity.downloadFailed();
            return Boolean.FALSE;
        }
        Map<String, String> mapHeaders = httpClientDto.getHeaders();
        if (MapUtils.isNotEmpty(mapHeaders)) {
            Headers headers = generateHeaders(mapHeaders);
            builder.headers(headers);
        }
        Request request = builder.build();
        // downloadProcess runs inside this block because closing the response also closes the body
        // stream it reads.
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Download response status is not successful.");
                downloadEntity.downloadFailed();
                return Boolean.FALSE;
            }
            // downloadProcess has already called downloadFailed on each false return, so it is not
            // called again here.
            if (!downloadProcess(saveDir, downloadEntity, fileName, response)) {
                return Boolean.FALSE;
            }
        } catch (IOException e) {
            // Reached when execute itself fails, for example on a connection error or a timeout.
            downloadEntity.downloadFailed();
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "IOException", e);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 文件下载流程
     *
     * @param saveDir        保存地址
     * @param downloadEntity callback
     * @param fileName       文件名称
     * @param response       响应信息
     * @return 是否成功
     */
    private static boolean downloadProcess(String saveDir, DownloadListener downloadEntity, String fileName,
                                           Response response) {
        byte[] bytes = new byte[BYTE_LENGTH];
        String savePath;
        try {
            // The save directory is prepared first; if that fails, nothing is read from the body.
            savePath = getDownloadSaveDir(saveDir);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"Download process error.", e);
            downloadEntity.downloadFailed();
            return Boolean.FALSE;
        }
        ResponseBody body = response.body();
        // getFile(savePath, fileName) joins the two as path parts, and openOutputStream then
        // creates or truncates the file.
        File file = FileUtils.getFile(savePath, fileName);
        try (InputStream inputStream = body.byteStream(); FileOutputStream fileOutputStream = FileUtils.openOutputStream(file)) {
            // contentLength is -1 when the server sends no length, and getProcess then reports 0
            // for every update.
            long total = body.contentLength();
            long sum = 0L;
            int len = inputStream.read(bytes);
            while (len != EOF) {
                fileOutputStream.write(bytes, 0, len);
                sum += len;
                // Progress is reported after every chunk, so the listener may see the same
                // percentage many times; for example, 2048 of 8192 bytes gives 25.
                int progress = getProcess(sum, total);
                downloadEntity.downloading(progress);
                len = inputStream.read(bytes);
            }
            fileOutputStream.flush();
            // Success is reported after the flush but before the try block closes both streams.
            downloadEntity.downloadSuccess();
        } catch (IOException e) {
            // Read or write errors are not logged here; the listener is told, and the partly
            // written file stays on disk.
            downloadEntity.downloadFailed();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 进度计算
     *
     * @param sum   已下载量
     * @param total 总量
     * @return 百分比
     */
    private static int getProcess(long sum, long total) {
        // An unknown or zero total gives 0 instead of dividing by zero.
        if (total <= 0) {
            return 0;
        }
        // The ratio is rounded half-up to four decimals, scaled by 100 and truncated. For example,
        // 1 of 3 gives 0.3333, then 33.33, then 33; 2 of 3 gives 0.6667, then 66.67, then 66.
        return BigDecimal.valueOf(sum)
                         .divide(BigDecimal.valueOf(total), 4, RoundingMode.HALF_UP)
                         .multiply(BigDecimal.valueOf(TOTAL_PROCESS))
                         .intValue();
    }

    /**
     * 获取下载的文件保存地址
     *
     * @param saveDir 保存地址
     * @return 保存的文件路径
     */
    private static String getDownloadSaveDir(String saveDir) throws IOException {
        File downloadFile = FileUtils.getFile(saveDir);
        // A missing directory is created along with its parents. A failed mkdirs becomes an
        // IOException, so the download stops.
        if (!downloadFile.exists()) {
            boolean result = downloadFile.mkdirs();
            if (!result) {
                throw new IOException("Create new directory failed.");
            }
        }
        // The canonical path resolves relative parts and links, so the file goes under an
        // absolute, resolved directory.
        return downloadFile.getCanonicalPath();
    }

    /**
     * 封装下载任务处理方法
     */
    public interface DownloadListener {
        /**
         * 下载成功
         */
        void downloadSuccess();

        /**
         * 下载中 sum / total
         *
         * @param progress 进度
         */
        void downloading(int progress);

        /**
         * 下载失败
         */
        void downloadFailed();
    }
}
