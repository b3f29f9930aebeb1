/*
 * Builds the fixed interceptor chain and routes each request to the first entry whose canApply
 * accepts it. The same SsoAuthInterceptor instance is both the last entry in the list and the
 * component of CertificateInterceptor. As a result, matching certificate requests also receive SSO
 * cookies.
 */
package com.huawei.support.icslite.business.common.serviceimpl.interceptors;

import com.huawei.support.icslite.business.common.service.CertificateBusiness;
import com.huawei.support.icslite.business.common.service.UrlDataService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

/**
 * 拦截器链管理器
 *
 */
public class RequestInterceptorChainHandler {
    private List<InterceptorDecorator> interceptorHandlers;

    /**
     * 拦截器链管理器，按 IcsLiteWebInterceptor -> CertificateInterceptor -> SsoAuthInterceptor 顺序匹配，
     * 由首个生效的拦截器处理请求，CertificateInterceptor 的下级组件为 SsoAuthInterceptor
     *
     * @param urlDataService 服务
     * @param certificateBusiness 证书业务类
     */
    public RequestInterceptorChainHandler(UrlDataService urlDataService, CertificateBusiness certificateBusiness) {
        IcsLiteWebInterceptor icsLiteWebInterceptor = new IcsLiteWebInterceptor(urlDataService);
        CertificateInterceptor certificateInterceptor = new CertificateInterceptor(urlDataService, certificateBusiness);
        SsoAuthInterceptor ssoAuthInterceptor = new SsoAuthInterceptor();
        // This wiring must happen before any request reaches CertificateInterceptor, whose handler
        // calls its component without a null check.
        certificateInterceptor.setComponent(ssoAuthInterceptor);
        interceptorHandlers = Collections.unmodifiableList(Arrays.asList(
            icsLiteWebInterceptor,
            certificateInterceptor,
            ssoAuthInterceptor
        ));
    }

    /**
     * 对请求进行拦截
     *
     * @param request okhttp请求
     * @return okhttp请求
     */
    public Request handler(Request request) {
        for (InterceptorDecorator interceptorHandler : interceptorHandlers) {
            if (interceptorHandler.canApply(request)) {
                // Only one interceptor handles a request. For example, a "/clientservice/" request
                // on an SSO host is taken by CertificateInterceptor once a certificate is issued,
                // and the SsoAuthInterceptor entry is never tried for it.
                return interceptorHandler.handler(request);
            }
        }
        // Requests that no interceptor accepts pass through unmodified.
        return request;
    }
}
