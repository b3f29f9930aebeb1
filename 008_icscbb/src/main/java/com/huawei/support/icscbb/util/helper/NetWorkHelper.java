/*
 * Reads download metadata and error signals from OkHttp responses. getFileSizeByRange takes the
 * total size from Content-Range or Content-Length. Error codes come from two places: the download
 * error-code header, read through getSupportDownloadErrCode, and a 401 login-error body, parsed by
 * isLoginError. checkHeaders decides whether a resource accepts ranged (segmented) requests. Each
 * check* and handler* method closes the response before it throws, so a caller that catches the
 * DownloadException has no response left to release.
 */
package com.huawei.support.icscbb.util.helper;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.constant.NetWorkConstants;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.dto.HttpStatusCode;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.FragmentDownloadException;
import com.huawei.support.icscbb.util.http.exception.HoupDownloadException;
import com.huawei.support.icscbb.util.http.exception.SupportDownloadException;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import okhttp3.Headers;
import okhttp3.Response;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class NetWorkHelper {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(NetWorkHelper.class);

    /**
     * Upper bound on how many responses getErrorCodeFromResponse inspects along the priorResponse
     * chain.
     */
    private static final int MAX_RETRY_COUNT = 6;

    /**
     * Get the file size by range.
     *
     * @param headers response headers
     * @return the file size by range
     */
    public static String getFileSizeByRange(Headers headers) {
        // Content-Range wins over Content-Length when it carries a total. For example, "bytes
        // 0-0/1024" has its last '/' at index 9, so the method returns "1024". A range that ends
        // in '/' or has no '/' fails the scope check and falls back to Content-Length, which may
        // be null.
        String sizeStr = headers.get(NetWorkConstants.HEAD_CONTENT_LENGTH);
        String rang = Optional.ofNullable(headers.get(NetWorkConstants.HEAD_CONTENT_RANGE)).orElse("");
        int index = rang.lastIndexOf("/");
        boolean isInScope = StringUtils.isNotBlank(rang) && index > 0 && index + 1 < rang.length();
        if (isInScope) {
            sizeStr = rang.substring(index + 1);
        }
        return sizeStr;
    }

    /**
     * Get Houp Error Code From Response.
     *
     * @param response response
     * @return Get HoupError Code From Response
     * @throws IOException IOException
     */
    public static String getErrorCodeFromHoupResponse(Response response) throws IOException {
        // A successful response yields "", which callers treat as no error.
        if (response.isSuccessful()) {
            return "";
        }
        String errorCode = isLoginError(response)
            ? NetWorkConstants.UN_LOGIN_ERROR_CODE : String.valueOf(response.code());
        if (StringUtils.isNotBlank(errorCode)) {
            return errorCode;
        }

        return getErrorCodeFromResponse(response);
    }

    /**
     * Get Error Code From Response.
     *
     * @param response response
     * @return ErrorCode From Response
     */
    public static String getErrorCodeFromResponse(Response response) {
        // Checks the response itself first, then earlier responses such as redirects, stopping at
        // the first non-blank code. For example, a final response without the header whose prior
        // response has it ends with index 2.
        if (response == null) {
            return "";
        }
        int index = 0;
        Response priorRes = response;
        String errCode = "";
        // walk back through the prior responses until an ErrCode header is found
        while (StringUtils.isBlank(errCode) && index < MAX_RETRY_COUNT && priorRes != null) {
            errCode = getSupportDownloadErrCode(priorRes.headers());
            priorRes = priorRes.priorResponse();
            index++;
        }
        // The last branch is reached when the chain ran out before six checks without finding a
        // code.
        if (StringUtils.isNotBlank(errCode)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "check [{0}] times and find error code [{1}]", index, errCode);
        } else if (index == MAX_RETRY_COUNT) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "check [{0}] times but didn't find any error code", MAX_RETRY_COUNT);
        } else {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "unknown condition");
        }
        return errCode;
    }

    /**
     * Check Support Response Header And Throw Exception.
     *
     * @param response Response
     * @throws DownloadException DownloadException
     */
    public static void checkHeaders(Response response) throws DownloadException {
        String acceptRanges = response.header(NetWorkConstants.HEAD_ACCEPT_RANGES);
        String contentRange = response.header(NetWorkConstants.HEAD_CONTENT_RANGE);
        // Either a non-blank Content-Range or an Accept-Ranges value equal to the bytes constant,
        // ignoring case, counts as range support.
        boolean isValid = StringUtils.isNotBlank(contentRange) || Strings.CI.equals(acceptRanges,
            NetWorkConstants.HEAD_ACCEPT_RANGES_BYTES);
        if (isValid) {
            return;
        }
        response.close();
        throw new FragmentDownloadException("The resource does not support segment download.");
    }

    /**
     * Get Body Json from params.
     *
     * @param httpClient HttpClientDto
     * @return String
     */
    public static String getBodyJson(HttpClientDto httpClient) {
        // Priority is the raw body string, then the params map serialized as a JSON object, then
        // "".
        if (StringUtils.isNotBlank(httpClient.getBody())) {
            return httpClient.getBody();
        }
        Map<String, String> params = httpClient.getParams();
        if (MapUtils.isNotEmpty(params)) {
            return JSON.toJSONString(params);
        }
        return "";
    }


    /**
     * Handler Houp Error Code.
     *
     * @param response response
     * @throws DownloadException DownloadException
     * @throws IOException IOException
     */
    public static void handlerHoupErrorCode(Response response) throws DownloadException, IOException {
        if (response.isSuccessful()) {
            return;
        }
        // A 401 whose JSON body has the un-login errorCode maps to that constant; any other
        // failure uses the numeric HTTP status as the code.
        String errorCode = isLoginError(response)
            ? NetWorkConstants.UN_LOGIN_ERROR_CODE : String.valueOf(response.code());
        if (StringUtils.isNotBlank(errorCode)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Has houp error code, code is {0}", errorCode);
            response.close();
            throw new HoupDownloadException(errorCode);
        }
    }

    /**
     * Reading the body with string() consumes it, so nothing after this call can read the body
     * again.
     */
    private static boolean isLoginError(Response response) throws IOException {
        boolean isError = response.code() == HttpStatusCode.HTTP_STATUS_CODE_401.getCode() &&
            Objects.nonNull(response.body());
        if (isError) {
            String bodyStr = response.body().string();
            Map<String, String> responseMap;
            try {
                // A body that is not a JSON object of strings is treated as not a login error
                // rather than failing the call.
                responseMap = JSONObject.parseObject(bodyStr, NetWorkConstants.MAP_TYPE_REFERENCE);
            } catch (JSONException e) {
                return false;
            }
            return MapUtils.isNotEmpty(responseMap) && Strings.CS.equals(responseMap.get("errorCode"),
                NetWorkConstants.UN_LOGIN_ERROR_CODE);
        }
        return false;
    }

    /**
     * Check Support Download Error Code.
     *
     * @param response response
     * @throws DownloadException DownloadException
     */
    public static void checkPriorResponseHeaders(Response response) throws DownloadException {
        // Only the immediate prior response is inspected, unlike getErrorCodeFromResponse, which
        // also checks the response itself and up to six hops.
        Response priorRes = response.priorResponse();
        String errCode = "";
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

    private static String getSupportDownloadErrCode(Headers headers) {
        String errCode = headers.get(NetWorkConstants.HEAD_DOWNLOAD_ERRCODE);
        // A missing header becomes "" so callers can test with isBlank alone.
        return Optional.ofNullable(errCode).orElse("");
    }
}
