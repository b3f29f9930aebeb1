/*
 * Stamps every response with a Content-Security-Policy header and then passes the request on
 * unchanged. The header's value is looked up from the configuration key
 * content.security.policy.content on each request.
 */
package com.huawei.support.icslite.filter;

import com.huawei.springframework.security.web.util.RequestUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class CspFilter implements Filter {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(CspFilter.class);

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws ServletException, IOException {
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);
        // The header is set before the chain runs, so it is in place before downstream code can
        // commit the response.
        response.setHeader("Content-Security-Policy", ConfigServiceHandler.getInstance().get("content.security.policy.content"));
        chain.doFilter(servletRequest, response);
    }
}
