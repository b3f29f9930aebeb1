/*
 * Picks a download source for a URL by checking it against domains configured per scene, then lets
 * the chosen constant build an HTTP client descriptor (optionally limited to a byte range) and
 * open a ranged stream, a whole stream or the response headers through NetWorkUtil. The three
 * public static entry points run the same steps: classify the URL, build the client, call the
 * constant's operation. An unmatched URL gives null without any request being built. HOUP and
 * HOUPDOWNLOAD build clients that depend on the certificate issue status, while SUPPORT starts
 * from the default client.
 */
package com.huawei.support.icslite.business.download.enums;

import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.dto.HttpHeaderDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.CertificateBusinessHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;

import java.io.InputStream;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.lang.Nullable;

/**
 * 描述 下载方式枚举
 *
 */
public enum DownloadEnum {
    /**
     * 访问houp下载接口
     */
    HOUP() {
        // HOUP and HOUPDOWNLOAD open streams through the same Houp-specific NetWorkUtil calls; the
        // header call is the only operation where they differ.
        @Override
        InputStream getSplitInputStream(HttpClientDto httpClientDto) throws DownloadException {
            return NetWorkUtil.getSplitInputStreamForHoup(httpClientDto);
        }

        @Override
        InputStream getInputStream(HttpClientDto httpClientDto) throws DownloadException {
            return NetWorkUtil.getInputStreamForHoup(httpClientDto);
        }

        // HOUP fetches headers with the Houp-specific call, whereas HOUPDOWNLOAD uses the generic
        // getHeaders.
        @Override
        HttpHeaderDto getHttpHeaderDto(HttpClientDto httpClientDto) {
            return NetWorkUtil.getHeadersForHoup(httpClientDto);
        }

        @Override
        HttpClientDto getHttpClientDto(String downloadUrl, Long startPoint, Long endPoint) throws DownloadException {
            // Shares the certificate-dependent builder with HOUPDOWNLOAD, so both get the same
            // range handling.
            return getHoupHttpClient(downloadUrl, startPoint, endPoint);
        }
    },

    /**
     * 访问套餐下载接口
     */
    SUPPORT() {
        @Override
        InputStream getSplitInputStream(HttpClientDto httpClientDto) throws DownloadException {
            // SUPPORT uses NetWorkUtil's generic calls for streams and headers alike.
            return NetWorkUtil.getSplitInputStream(httpClientDto);
        }

        @Override
        InputStream getInputStream(HttpClientDto httpClientDto) throws DownloadException {
            return NetWorkUtil.getInputStream(httpClientDto);
        }

        @Override
        HttpHeaderDto getHttpHeaderDto(HttpClientDto httpClientDto) {
            return NetWorkUtil.getHeaders(httpClientDto);
        }

        @Override
        HttpClientDto getHttpClientDto(String downloadUrl, Long startPoint, Long endPoint) throws DownloadException {
            // Starts from the default client rather than the certificate-dependent one, so SUPPORT
            // requests are built without reading the certificate status.
            HttpClientDto.Builder builder =
                    NetworkServiceHandler.getInstance().getHttpClientDefault().newBuilder()
                    .url(downloadUrl);
            // A range is set only when both bounds are present; for example (0, 1023) sets start
            // and end, while (0, null) falls through to a request for the whole resource.
            if (ObjectUtils.allNotNull(startPoint, endPoint)) {
                return builder.startPos(startPoint).endPos(endPoint).build();
            }
            return builder.build();
        }
    },

    /**
     * 访问houp下载nginx接口
     */
    HOUPDOWNLOAD() {
        @Override
        InputStream getSplitInputStream(HttpClientDto httpClientDto) throws DownloadException {
            return NetWorkUtil.getSplitInputStreamForHoup(httpClientDto);
        }

        @Override
        InputStream getInputStream(HttpClientDto httpClientDto) throws DownloadException {
            return NetWorkUtil.getInputStreamForHoup(httpClientDto);
        }

        @Override
        HttpHeaderDto getHttpHeaderDto(HttpClientDto httpClientDto) {
            // Unlike HOUP, headers here come from the generic call even though streams use the
            // Houp-specific ones.
            return NetWorkUtil.getHeaders(httpClientDto);
        }

        @Override
        HttpClientDto getHttpClientDto(String downloadUrl, Long startPoint, Long endPoint) throws DownloadException {
            return getHoupHttpClient(downloadUrl, startPoint, endPoint);
        }
    },

    ;

    /**
     * 表示类型使用证书获取http
     *
     * @param downloadUrl downloadUrl
     * @param startPoint  开始位置
     * @param endPoint    结束位置
     * @return HttpClient
     */
    private static HttpClientDto getHoupHttpClient(String downloadUrl, Long startPoint, Long endPoint)
            throws DownloadException {
        // The certificate issue status is read again on every call, so a change in that status
        // affects the next client built.
        HttpClientDto.Builder builder =
                NetworkServiceHandler.getInstance()
                .getHttpClientForHoup(CertificateBusinessHandler.getInstance().getIssueCertificateStatus())
                .newBuilder().url(downloadUrl);
        // Same rule as SUPPORT: both bounds must be non-null, otherwise no range is applied.
        if (ObjectUtils.allNotNull(startPoint, endPoint)) {
            return builder.startPos(startPoint).endPos(endPoint).build();
        } else {
            return builder.build();
        }
    }

    /**
     * 根据下载链接获取分段输入流
     *
     * @param downloadUrl 下载链接
     * @param startPoint  开始区间
     * @param endPoint    结束区间
     * @return 分段输入流
     * @throws DownloadException 下载异常
     */
    @Nullable
    public static InputStream getSplitInputStreamByUrl(String downloadUrl, long startPoint, long endPoint)
            throws DownloadException {
        // Classification comes first; if no configured domain matches, null is returned before any
        // client is built.
        DownloadEnum downloadEnum = getSourceTypeByUrl(downloadUrl);
        if (Objects.isNull(downloadEnum)) {
            return null;
        }
        // The primitive long arguments are boxed here, so they are never null and the split client
        // always carries a range.
        HttpClientDto httpClientDto = downloadEnum.getHttpClientDto(downloadUrl, startPoint, endPoint);
        if (Objects.isNull(httpClientDto)) {
            return null;
        }

        // Dispatches to the constant's ranged-stream call with the ranged client.
        return downloadEnum.getSplitInputStream(httpClientDto);
    }

    /**
     * 根据下载链接获取输入流
     *
     * @param downloadUrl 下载链接
     * @return 输入流
     * @throws DownloadException 下载异常
     */
    @Nullable
    public static InputStream getInputStreamByUrl(String downloadUrl) throws DownloadException {
        DownloadEnum downloadEnum = getSourceTypeByUrl(downloadUrl);
        if (Objects.isNull(downloadEnum)) {
            return null;
        }
        // Passing null for both bounds makes every source build a client without a range, so the
        // whole resource is requested.
        HttpClientDto httpClientDto = downloadEnum.getHttpClientDto(downloadUrl, null, null);
        if (Objects.isNull(httpClientDto)) {
            return null;
        }

        return downloadEnum.getInputStream(httpClientDto);
    }

    /**
     * 根据下载链接获取链接请求头
     *
     * @param downloadUrl 下载链接
     * @return 请求头
     * @throws DownloadException 下载异常
     */
    @Nullable
    public static HttpHeaderDto getHttpHeadDtoByUrl(String downloadUrl) throws DownloadException {
        DownloadEnum downloadEnum = getSourceTypeByUrl(downloadUrl);
        if (Objects.isNull(downloadEnum)) {
            return null;
        }
        // Headers are requested with an unranged client, the same as a full download.
        HttpClientDto httpClientDto = downloadEnum.getHttpClientDto(downloadUrl, null, null);
        if (Objects.isNull(httpClientDto)) {
            return null;
        }
        return downloadEnum.getHttpHeaderDto(httpClientDto);
    }

    private static DownloadEnum getSourceTypeByUrl(String downloadUrl) {
        // The checks run in order and the first match wins, so "HOUP.DOWNLOAD.NGINX" is tried
        // before "DOWNLOAD.NGINX"; a URL matching both gets HOUPDOWNLOAD.
        if (DownloadSingleUtils.isMatchTypeDownloadUrl(downloadUrl,
                UrlDataServiceHandler.getInstance().getDomainByScene(UrlDataConstants.HOUP_DOMAIN_KEY))) {
            return HOUP;
        }else if(DownloadSingleUtils.isMatchTypeDownloadUrl(downloadUrl,
                UrlDataServiceHandler.getInstance().getDomainByScene("HOUP.DOWNLOAD.NGINX"))){
            return HOUPDOWNLOAD;
        }else if(DownloadSingleUtils.isMatchTypeDownloadUrl(downloadUrl,UrlDataServiceHandler.getInstance().getDomainByScene("DOWNLOAD.NGINX"))){
            // Two different scene keys, "DOWNLOAD.NGINX" and the support domain key, both lead to
            // SUPPORT.
            return SUPPORT;
        }
        else if(DownloadSingleUtils.isMatchTypeDownloadUrl(downloadUrl,
                UrlDataServiceHandler.getInstance().getDomainByScene(UrlDataConstants.SUPPORT_DOMAIN_KEY))) {
            return SUPPORT;
        }
        // Null means the URL belongs to no known source; each public entry point passes that null
        // on to its caller.
        return null;
    }

    /**
     * 获取分段输入流
     *
     * @param httpClientDto 获取httpClient
     * @return 返回分段输入流
     */
    abstract InputStream getSplitInputStream(HttpClientDto httpClientDto) throws DownloadException;

    /**
     * 获得输入流
     *
     * @param httpClientDto 获取httpClient
     * @return 返回输入流
     */
    abstract InputStream getInputStream(HttpClientDto httpClientDto) throws DownloadException;

    /**
     * 根据url获取链接请求头
     *
     * @param httpClientDto 获取httpClient
     * @return 返回链接请求头
     */
    abstract HttpHeaderDto getHttpHeaderDto(HttpClientDto httpClientDto);

    /**
     * 获取链接请求客户端
     *
     * @param downloadUrl downloadUrl
     * @param startPoint  开始位置
     * @param endPoint    结束位置
     * @return HttpClientDto
     */
    abstract HttpClientDto getHttpClientDto(String downloadUrl, Long startPoint, Long endPoint)
            throws DownloadException;
}
