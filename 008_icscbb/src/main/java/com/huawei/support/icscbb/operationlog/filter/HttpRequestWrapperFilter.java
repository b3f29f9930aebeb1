/*
 * Servlet filter that wraps each HTTP request in HttpRequestWrapper before passing it down the
 * chain. A JSON body is then read once and cached, so the controller can still read it and
 * OperationInterceptor can log it from a request attribute. init and destroy only write log lines.
 */
package com.huawei.support.icscbb.operationlog.filter;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.operationlog.requestwrapper.HttpRequestWrapper;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

public class HttpRequestWrapperFilter implements Filter {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HttpRequestWrapperFilter.class);

    public HttpRequestWrapperFilter() {
    }

    @Override
    public void init(FilterConfig filterConfig) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "HttpRequestWrapperFilter init");
    }

    /**
     * 使用请求包装器包装请求，缓存json请求体
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpRequestWrapper httpRequestWrapper = null;
        if (request instanceof HttpServletRequest) {
            // Constructing the wrapper reads the JSON body at once, so this filter has to run
            // before anything else consumes the request input stream.
            httpRequestWrapper = new HttpRequestWrapper((HttpServletRequest) request);
        }
        chain.doFilter(httpRequestWrapper, response);
    }

    @Override
    public void destroy() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "HttpRequestWrapperFilter destroy...");
    }
}
