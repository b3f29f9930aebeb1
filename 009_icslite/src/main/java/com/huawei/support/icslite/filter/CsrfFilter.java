/*
 * Guards POST requests with a single CSRF token per filter instance. init creates the token and
 * the denial handler; doFilter exposes the token as a request attribute, lets non-POST requests
 * through, and compares the submitted token against it. The token lives in an instance field, so
 * every request this instance sees shares the same value until init runs again. init must run
 * before doFilter, because both fields are null until then.
 */
package com.huawei.support.icslite.filter;

import com.huawei.springframework.security.web.csrf.TokenSecureRandom;
import com.huawei.springframework.security.web.util.RequestUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.DefaultCsrfToken;
import org.springframework.security.web.csrf.InvalidCsrfTokenException;
import org.springframework.security.web.csrf.MissingCsrfTokenException;

/**
 * CSRF Filter
 *
 */
public class CsrfFilter implements Filter {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(CsrfFilter.class);
    /**
     * Non-standard HTTP status that AccessDeniedHandlerImpl sends for both missing and mismatched
     * tokens.
     */
    private static final int CSRF_TOKEN_VERIFY_ERROR_CODE = 477;
    private AccessDeniedHandler accessDeniedHandler;
    private CsrfToken csrfToken;

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);
        // put token into attr
        request.setAttribute(csrfToken.getHeaderName(), csrfToken);
        request.setAttribute(csrfToken.getParameterName(), csrfToken);
        // Try to match post methods
        if (!StringUtils.equalsIgnoreCase(request.getMethod(), "POST")) {
            chain.doFilter(request, response);
            return;
        }
        // Get the submission of tokens from the current request to verify that they match
        String requestToken = request.getHeader(csrfToken.getHeaderName());
        if (StringUtils.isBlank(requestToken)) {
            requestToken = request.getParameter(csrfToken.getParameterName());
        }
        if (StringUtils.isBlank(requestToken)) {
            CodeCCUtils.INSTANCE.warnLog(log, "CSRF MISS TOKEN :referer-> {0}",
                new Object[]{request.getHeader("referer")});

            // When both sources are blank, the request ends with status 477 and the chain is never
            // called.
            accessDeniedHandler.handle(request,
                response,
                new MissingCsrfTokenException(requestToken));
            return;
        }
        // Exact comparison; a wrong token produces an InvalidCsrfTokenException and the same 477
        // response.
        if (StringUtils.equals(csrfToken.getToken(), requestToken)) {
            chain.doFilter(request, response);
        } else {
            CodeCCUtils.INSTANCE.warnLog(log, "CSRF TOKEN IS ERROR:referer-> {0}",
                new Object[]{request.getHeader("referer")});

            accessDeniedHandler.handle(request,
                response,
                new InvalidCsrfTokenException(csrfToken, requestToken));
        }
    }

    @Override
    public void init(FilterConfig conf) throws ServletException {
        TokenSecureRandom.initInstance("BcStrongRandom");
        // The random source is initialised first so that getInstance can draw the token.
        csrfToken = new DefaultCsrfToken("X-CSRF-TOKEN", "_csrf", TokenSecureRandom.getInstance().createNewToken());
        this.accessDeniedHandler = new AccessDeniedHandlerImpl();
    }

    public static class AccessDeniedHandlerImpl implements AccessDeniedHandler {
        @Override
        public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException) throws IOException, ServletException {
            // sendError commits the response, so the filter returns without touching it further.
            response.sendError(CSRF_TOKEN_VERIFY_ERROR_CODE, "CSRF TOKEN ERROR");
        }
    }
}
