/*
 * Constants for HTTP calls and downloads: header names and values for ranged transfers, SSL
 * exception class names, a JSON content type, a fastjson2 type reference for string maps, read
 * buffer values and timeouts.
 */
package com.huawei.support.icscbb.util.constant;

import com.alibaba.fastjson2.TypeReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 描述 网络常量类
 */
public class NetWorkConstants {
    public static final String HEAD_CONTENT_DISPOSITION = "Content-Disposition";

    public static final String HEAD_CONTENT_LENGTH = "Content-Length";

    public static final String HEAD_CONTENT_RANGE = "Content-Range";

    public static final String HEAD_ACCEPT_RANGES = "Accept-Ranges";

    public static final String HEAD_ACCEPT_RANGES_BYTES = "bytes";

    public static final String HEAD_RANGE = "range";

    /**
     * Format template for a Range header; String.format(HEAD_RANGE_VALUE, 0, 4095) gives
     * "bytes=0-4095".
     */
    public static final String HEAD_RANGE_VALUE = "bytes=%s-%s";

    /**
     * Wrapped as unmodifiable, so add or remove on this shared list throws
     * UnsupportedOperationException.
     */
    public static final List<String> SSL_EXCEPTION_NAMES = Collections.unmodifiableList(Arrays.asList("javax.net.ssl.SSLException", "javax.net.ssl.SSLHandshakeException"));

    public static final String GET_RESPONSE_FAIL_LOG_MESSAGE = "AssembleDataAndGetResponse fail.";

    public static final String UN_LOGIN_ERROR_CODE = "107";

    /**
     * The anonymous subclass keeps the generic HashMap<String, String> type, so fastjson2 can
     * parse JSON into a map of strings.
     */
    public static final TypeReference<HashMap<String, String>> MAP_TYPE_REFERENCE = new TypeReference<HashMap<String, String>>() {
    };

    public static final String HEAD_DOWNLOAD_ERRCODE = "ErrCode";

    public static final String CONTENTTYPE_JSON = "application/json; charset=utf-8";

    public static final int READ_BYTES = 4096;

    /**
     * Equals the value InputStream.read returns at end of stream.
     */
    public static final int READ_BYTE = -1;

    public static final long HTTP_READTIMEOUT = 10L;

    public static final long HTTP_CONNECTTIMEOUT = 10L;

    public static final long HTTP_WRITETIMEOUT = 10L;

}
