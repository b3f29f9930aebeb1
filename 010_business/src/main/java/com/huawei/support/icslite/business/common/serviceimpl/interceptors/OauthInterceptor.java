/*
 * Plugs RequestInterceptorChainHandler into OkHttp as a standard Interceptor. Each outgoing
 * request is rewritten by the first interceptor in the chain that applies, and the rewritten
 * request is then passed on to the rest of the OkHttp chain.
 */
package com.huawei.support.icslite.business.common.serviceimpl.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * OAuth拦截器
 *
 */
public class OauthInterceptor implements Interceptor {
    private RequestInterceptorChainHandler requestInterceptorChainHandler;

    /**
     * OAuth拦截器构造函数
     *
     * @param requestInterceptorChainHandler 拦截器责任链处理器
     */
    public OauthInterceptor(RequestInterceptorChainHandler requestInterceptorChainHandler) {
        this.requestInterceptorChainHandler = requestInterceptorChainHandler;
    }

    /**
     * 拦截器流程
     *
     * @param chain chain对象
     * @return okhttp响应
     * @throws IOException http异常
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // If no interceptor applies, the handler returns the original request, so the call
        // proceeds unchanged.
        return chain.proceed(requestInterceptorChainHandler.handler(chain.request()));
    }
}
