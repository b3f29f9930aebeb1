// Stand-in for the web-server SSO library's privacy-statement filter: without the web portal's privacy
// service there is nothing to check, so requests pass on unchanged.
package com.huawei.support.sso.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

public abstract class AbstractPrivacyFilter implements Filter {
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        chain.doFilter(request, response);
    }

    /**
     * The system type of the request: "1" carrier, "2" enterprise.
     */
    protected abstract String getSystemType(HttpServletRequest httpServletRequest);
}
