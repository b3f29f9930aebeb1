/*
 * Adds a Low-Version: true response header whenever the isLowVersion configuration value equals
 * "true", and always passes the request on, so it signals rather than blocks. The configuration is
 * read on every request, and a check keyed by this class's simple name can skip the filter
 * entirely.
 */
package com.huawei.support.icslite.filter;

import com.huawei.springframework.security.web.util.RequestUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * LowVersionFilter
 *
 */
public class LowVersionFilter implements Filter {
    /**
     * 低版本状态
     */
    private static final String LOW_VERSION = "Low-Version";

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest httpServletRequest = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse httpServletResponse = RequestUtils.responseDowncast(servletResponse);
        if (CustomizeConfigServiceHandler.getInstance().checkExcludeFilter(this.getClass().getSimpleName())) {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }
        // Any isLowVersion value other than "true" leaves the response without the header.
        if (isLowVersion()) {
            httpServletResponse.setHeader(LOW_VERSION, "true");
        }
        // Runs in both branches; the header is set before the chain runs, so it is present before
        // downstream code writes the response.
        filterChain.doFilter(httpServletRequest, httpServletResponse);
    }

    private boolean isLowVersion() {
        return StringUtils.equals(ConfigServiceHandler.getInstance().get(
                "isLowVersion"), "true");
    }
}
