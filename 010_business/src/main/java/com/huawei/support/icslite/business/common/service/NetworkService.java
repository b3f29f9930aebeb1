/*
 * Declares network operations: building and switching HTTP clients, and handing out clients for
 * different destinations and for proxy tests. It also resolves service URLs from a domain key and
 * sends GET and POST requests through a certificate. Most client getters report failure with
 * NetWorkSwitchException.
 */
package com.huawei.support.icslite.business.common.service;

import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;

import java.util.List;
import java.util.Map;

public interface NetworkService {


    void initHoupHttpClient();

    void changeHoupHttpClient();


    void initHttpClient();

    /**
     * Takes the network switch status as an argument instead of looking it up. Failure is
     * signalled through DownloadException, unlike the other client getters.
     */
    HttpClientDto getHttpClientForHoup(String networkSwitchStatus) throws DownloadException;

    HttpClientDto getHttpClientForHuawei() throws NetWorkSwitchException;

    HttpClientDto getNetworkTestHttpClientForHuawei() throws NetWorkSwitchException;

    HttpClientDto getHttpClientDefault() throws NetWorkSwitchException;

    HttpClientDto getHttpClientForProxyTest() throws NetWorkSwitchException;

    void updateHttpClientForProxy();

    String getMainUrl(String domain);

    /**
     * This overload also takes a list of separates. The two-argument form below is documented for
     * connectivity checks.
     */
    Map<String, String> getNetworkData(final String domain, final List<String> separates, final String
            type);

    String getResponseJson(String url, String entity);

    /**
     * 联通性验证时使用的方法
     *
     * @param domain 域名关键字
     * @param type   关键字对应的所需的链接
     * @return Map<String, String> key为服务名（MainURL）；value为需要使用的链接的url
     */
    Map<String, String> getNetworkData(final String domain, final String type);

    /**
     * GET counterpart of the two doPostByCert overloads, returning the response as a String.
     */
    String doGetByCert(String reqUrl, Map<String, String> headerMap);

    /**
     * 根据证书发送post请求
     *
     * @param reqUrl        请求路径
     * @param reqBodyString 请求的body
     * @param headerMap     request请求头
     * @return 请求的response
     */
    String doPostByCert(String reqUrl, String reqBodyString, Map<String, String> headerMap);

    /**
     * 根据证书发送post请求
     *
     * @param reqUrl    请求路径
     * @param paramsMap 请求的参数
     * @param headerMap request请求头
     * @return 请求的response
     */
    String doPostByCert(String reqUrl, Map<String, String> paramsMap, Map<String, String> headerMap);
}
