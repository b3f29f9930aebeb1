/*
 * Static HTTP entry points that hand request assembly, proxy setup, range headers and error
 * handling to NetWorkMainHelper, and give back a body string, a byte stream, header values, a size
 * or a file name. The synchronous calls run on the caller's thread. The async variants build an
 * OkHttp Request from a proxied copy of the HttpClientDto and enqueue it with the DTO's callback,
 * so results arrive only through that callback. The size and name probes rebuild the DTO with an
 * added Range header before sending it. writeFile stands apart: it copies any InputStream into a
 * file under a save directory it resolves or creates.
 */
package com.huawei.support.icscbb.util.http;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.constant.NetWorkConstants;
import com.huawei.support.icscbb.util.helper.NetWorkMainHelper;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.dto.HttpHeaderDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 通过okhttp3封装的util,执行异步和同步操作
 */
public class NetWorkUtil {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(NetWorkUtil.class);

    /**
     * Separator used both to find the total in a Content-Range value and to find the last path
     * segment of a URL.
     */
    private static final String SLASH = "/";

    /**
     * 不能再创建实例
     */
    private NetWorkUtil() {
    }

    /**
     * Http get 同步方式
     *
     * @param httpClient 需要的httpClient实例
     * @return 同步方式请求的返回String
     * @throws DownloadException 请求异常被包装成DownloadException
     */
    public static String get(HttpClientDto httpClient) throws DownloadException {
        // Stays empty when the response is null, unsuccessful or bodiless, or when the IOException
        // handler returns without throwing.
        String result = "";
        // The false flag is the only difference from post. Try-with-resources closes the response,
        // so the body must be read inside this block.
        try (Response response = NetWorkMainHelper.assembleDataAndGetResponse(httpClient, false)) {
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // string() reads the whole body into memory, and an OkHttp body can be
                    // consumed only once.
                    result = responseBody.string();
                }
            } else {
                // A null response also reaches this branch and is passed to the helper unchanged.
                NetWorkMainHelper.printErrorMsg(response, "Get");
            }
        } catch (IOException e) {
            // IOException from sending or reading is never rethrown as is; it goes to this handler
            // instead.
            NetWorkMainHelper.responseExceptionHandler(e);
        }
        return result;
    }


    /**
     * Http post 同步方式
     *
     * @param httpClient 需要的httpClient实例
     * @return 同步方式请求的返回String
     * @throws DownloadException 请求异常被包装成DownloadException
     */
    public static String post(HttpClientDto httpClient) throws DownloadException {
        String result = "";
        // Same flow as get, but it passes true to the assembly helper and logs failures under the
        // Post label.
        try (Response response = NetWorkMainHelper.assembleDataAndGetResponse(httpClient, true)) {
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    result = responseBody.string();
                }
            } else {
                NetWorkMainHelper.printErrorMsg(response, "Post");
            }
        } catch (IOException e) {
            NetWorkMainHelper.responseExceptionHandler(e);
        }
        return result;
    }

    /**
     * Http get 异步方式
     *
     * @param httpClient 需要的httpClient实例
     */
    public static void getByAsync(HttpClientDto httpClient) {
        // A null DTO, or a DTO without an OkHttpClient, returns silently, and the callback is then
        // never invoked.
        if (httpClient == null) {
            return;
        }
        // 设置代理
        HttpClientDto newClient = NetWorkMainHelper.setProxy(httpClient);
        // Client, URL, headers and callback are all read from the proxied copy, not from the
        // argument.
        OkHttpClient client = newClient.getHttpClient();
        if (client == null) {
            return;
        }
        // OkHttp's url() throws IllegalArgumentException for a malformed URL, and nothing here
        // catches it.
        Request.Builder builder = new Request.Builder().url(newClient.getUrl());
        // 如果有http的头部参数设置参数
        Headers headers = NetWorkMainHelper.generateHeaders(newClient.getHeaders());
        // headers() replaces any headers already on the builder with the generated set.
        builder.headers(headers);
        Request request = builder.build();
        // enqueue returns at once; OkHttp's dispatcher later calls the callback's onResponse or
        // onFailure on its own thread.
        client.newCall(request).enqueue(newClient.getCallback());
    }

    /**
     * Http post 异步方式
     *
     * @param httpClient 需要的httpClient实例
     */
    public static void postByAsync(HttpClientDto httpClient) {
        if (httpClient == null) {
            return;
        }
        // 设置代理
        HttpClientDto newClient = NetWorkMainHelper.setProxy(httpClient);
        OkHttpClient client = newClient.getHttpClient();
        if (client == null) {
            return;
        }
        // The body comes from the original argument, while the URL, headers and callback come from
        // the proxied copy; post() makes this a POST.
        Request request = new Request.Builder().url(newClient.getUrl())
                                               .post(NetWorkMainHelper.getBodyFromParam(httpClient))
                                               .headers(NetWorkMainHelper.generateHeaders(newClient.getHeaders()))
                                               .build();
        client.newCall(request).enqueue(newClient.getCallback());
    }

    /**
     * 直接返回文件流
     *
     * @param httpClient 需要的httpClient实例
     * @return 返回文件流
     * @throws DownloadException 请求异常被包装成DownloadException
     */
    public static InputStream getInputStream(HttpClientDto httpClient) throws DownloadException {
        // Differs from getInputStreamForHoup only in the last flag. The split variants pass true
        // as the first flag after setting range headers.
        return NetWorkMainHelper.getResponseByteStream(false, httpClient, false);
    }

    /**
     * 直接返回文件流
     *
     * @param httpClient 需要的httpClient实例
     * @return 返回文件流
     * @throws DownloadException 请求异常被包装成DownloadException
     */
    public static InputStream getInputStreamForHoup(HttpClientDto httpClient) throws DownloadException {
        return NetWorkMainHelper.getResponseByteStream(false, httpClient, true);
    }

    /**
     * 从 InputStream 获取数据 生成文件
     *
     * @param saveDir     文件保存目录
     * @param fileName    文件名字
     * @param inputStream 输入流
     * @return 写入是否成功
     */
    public static boolean writeFile(String saveDir, String fileName, InputStream inputStream) {
        // Buffer size comes from NetWorkConstants.READ_BYTES, and each read fills at most this
        // many bytes.
        byte[] bytes = new byte[NetWorkConstants.READ_BYTES];
        String savePath;
        try {
            // Resolves or creates the save directory. A failure is logged and reported as false,
            // with nothing written.
            savePath = NetWorkMainHelper.getDownloadSaveDir(saveDir);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, e.getMessage());
            return Boolean.FALSE;
        }
        // The target is the resolved directory, then the platform separator, then fileName as
        // given.
        String filePath = savePath + File.separator + fileName;
        File file = FileUtils.getFile(filePath);
        // openOutputStream creates missing parent directories and truncates an existing file. Only
        // this output stream is closed here, so the caller still owns inputStream.
        try (FileOutputStream fileOutputStream = FileUtils.openOutputStream(file)) {
            int len = inputStream.read(bytes);
            // Copies chunk by chunk until read returns the NetWorkConstants.READ_BYTE marker,
            // writing only the len bytes actually read each time.
            while (len != NetWorkConstants.READ_BYTE) {
                fileOutputStream.write(bytes, 0, len);
                len = inputStream.read(bytes);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            // A partly written file may remain after a read or write error; the method only
            // reports false.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Write file error, the file path is {0}", e, filePath);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 获取文件流
     *
     * @param httpClient 需要的httpClient实例
     * @return 获取文件流
     */
    public static InputStream getSplitInputStream(HttpClientDto httpClient) throws DownloadException {
        // Range headers go onto a new DTO before the request, which then passes true as the first
        // flag.
        HttpClientDto newHttpClient = NetWorkMainHelper.setRangeToHeaders(httpClient);
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "getSplitIS start");
        return NetWorkMainHelper.getResponseByteStream(true, newHttpClient, false);
    }

    /**
     * 获取文件流
     *
     * @param httpClient 需要的httpClient实例
     * @return 获取文件流
     */
    public static InputStream getSplitInputStreamForHoup(HttpClientDto httpClient) throws DownloadException {
        // Same as getSplitInputStream, but the last flag is true, as in getInputStreamForHoup.
        HttpClientDto newHttpClient = NetWorkMainHelper.setRangeToHeaders(httpClient);
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "getSplitIS start");
        return NetWorkMainHelper.getResponseByteStream(true, newHttpClient, true);
    }

    /**
     * 获取文件流
     *
     * @param httpClient 需要的httpClient实例
     */
    public static void getSplitInputStreamByAsync(HttpClientDto httpClient) throws DownloadException {
        HttpClientDto newHttpClient = NetWorkMainHelper.setRangeToHeaders(httpClient);
        // Runs after the range headers are set and before anything is queued, so if it throws
        // DownloadException no request is sent.
        NetWorkMainHelper.checkFragmentDownloadLink(newHttpClient);
        // getByAsync applies the proxy itself, so it works on the range-adjusted copy.
        getByAsync(newHttpClient);
    }

    /**
     * 获取返回的 Response header 内容
     *
     * @param httpClient 需要的httpClient实例
     * @return 可自行获取所需内容
     */
    public static HttpHeaderDto getHeadersForHoup(HttpClientDto httpClient) {
        // Differs from getHeaders only in passing true.
        return NetWorkMainHelper.getHttpHeaderDto(httpClient, true);
    }

    /**
     * 获取返回的 Response header 内容
     *
     * @param httpClient 需要的httpClient实例
     * @return 可自行获取所需内容
     */
    public static HttpHeaderDto getHeaders(HttpClientDto httpClient) {
        return NetWorkMainHelper.getHttpHeaderDto(httpClient, false);
    }

    /**
     * 获取下载大小
     *
     * @param httpClient 需要的httpClient实例
     * @return 下载大小
     */
    public static Long getDownloadSize(HttpClientDto httpClient) {
        // Zero is returned when there is no response, no usable size header, or a size that fails
        // to parse.
        long size = 0L;
        // httpClient must be non-null. When it has headers, the Range entry is added to the map
        // its getHeaders returns.
        Map<String, String> headers = Optional.ofNullable(httpClient.getHeaders()).orElse(new HashMap<>());
        // HEAD_RANGE_VALUE is formatted with 0 and 0 under a fixed English locale, so the digits
        // are never localized.
        headers.put(NetWorkConstants.HEAD_RANGE,
            String.format(Locale.ENGLISH, NetWorkConstants.HEAD_RANGE_VALUE, 0, 0));
        // The probe is sent on a rebuilt copy of the DTO that carries the merged headers.
        HttpClientDto rangeClient = httpClient.newBuilder().headers(headers).build();
        try (Response response = NetWorkMainHelper.assembleDataAndGetResponse(rangeClient, false)) {
            if (response == null) {
                return size;
            }
            String contentRange = response.header(NetWorkConstants.HEAD_CONTENT_RANGE);
            String sizeStr;
            // contentRange is not blank
            if (!StringUtils.isBlank(contentRange) && contentRange.indexOf(SLASH)>0 && contentRange.indexOf(SLASH) < contentRange.length() - 1) {
                sizeStr = contentRange.substring(contentRange.indexOf(SLASH) + 1);
            } else {
                // Without a usable Content-Range, the size falls back to Content-Length.
                sizeStr = response.header(NetWorkConstants.HEAD_CONTENT_LENGTH);
            }
            size = StringUtils.isBlank(sizeStr) ? size : Long.parseLong(sizeStr);
        } catch (IOException | NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,NetWorkConstants.GET_RESPONSE_FAIL_LOG_MESSAGE, e);
        }
        return size;
    }


    /**
     * 获取文件名称
     *
     * @param httpClient 需要的httpClient实例
     * @return 文件名称
     */
    public static String getDownloadName(HttpClientDto httpClient) {
        // Adds the same Range header as getDownloadSize, but reads the name from
        // Content-Disposition through getHeadValueByName.
        Map<String, String> headers = Optional.ofNullable(httpClient.getHeaders()).orElse(new HashMap<>());
        headers.put(NetWorkConstants.HEAD_RANGE,
            String.format(Locale.ENGLISH, NetWorkConstants.HEAD_RANGE_VALUE, 0, 0));
        // The header value may be null or empty, and processFileName receives it as is.
        String fileName = getHeadValueByName(NetWorkConstants.HEAD_CONTENT_DISPOSITION,
            httpClient.newBuilder().headers(headers).build());
        return NetWorkMainHelper.processFileName(fileName);
    }


    /**
     * 通过 url 获取文件名称
     *
     * @param paramUrl 地址
     * @return 文件名称
     */
    public static String getDownloadNameByUrl(String paramUrl) {
        String fileName = "";
        String url = paramUrl;
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            // URI checks the syntax; toURL then fails for URIs that are not absolute or have no
            // protocol handler.
            URI uriDo = new URI(url);
            URL urlDo = uriDo.toURL();
            String path = urlDo.getPath();
            if (StringUtils.isNotBlank(path)) {
                // Takes the text after the last slash: host/dir/file.zip gives file.zip, and a
                // path ending in a slash gives an empty name.
                fileName = path.substring(path.lastIndexOf(SLASH) + 1);
            }
        } catch (Exception e) {
            // Any failure, including a null paramUrl, is logged as a warning and yields the empty
            // name.
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Failed to convert the URL.", e);
        }
        return fileName;
    }

    /**
     * 获取名称为 name 的文件 Header
     *
     * @param key        需要取值的 key
     * @param httpClient 需要的httpClient实例
     * @return value
     */
    public static String getHeadValueByName(String key, HttpClientDto httpClient) {
        // Stays empty only when no response comes back. OkHttp's header() returns null for an
        // absent header, so callers can still receive null.
        String value = "";
        try (Response response = NetWorkMainHelper.assembleDataAndGetHead(httpClient)) {
            if (response != null) {
                value = response.header(key);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AssembleDataAndGetHead fail.", e);
        }
        return value;
    }

    /**
     * 默认返回10s的读超时/写超时/连接超时时间。<br>
     * 如果需要定义，请自行创建想要的 OkhttpClient 对象
     *
     * @param okHttpClient 对象
     * @return 结果
     */
    public static OkHttpClient setDefaultHttpSetting(OkHttpClient okHttpClient) {
        // A null client gives null back.
        if (okHttpClient == null) {
            return null;
        }
        // newBuilder copies the client's settings into a builder, and build returns a new client,
        // so the argument itself is unchanged. The three timeouts come from NetWorkConstants, in
        // seconds.
        return okHttpClient.newBuilder().readTimeout(NetWorkConstants.HTTP_READTIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(NetWorkConstants.HTTP_WRITETIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(NetWorkConstants.HTTP_CONNECTTIMEOUT, TimeUnit.SECONDS).build();
    }
}
