/*
 * Request wrapper that returns normalized forms of the request URI and URL when the configuration
 * enables it. It also lowers the inactivity timeout of any session it returns to the configured
 * cap. Normalized values come from RequestUtils and are cached. Before reusing the cache, the
 * wrapper compares the wrapped request's raw URI or URL with the last one recorded. It recomputes
 * the value when they differ, so a change in the underlying request yields a fresh result.
 */
package com.huawei.springframework.security.web;

import com.huawei.springframework.security.web.util.RequestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpSession;

import java.util.Optional;

/**
 * 安全HTTP请求包装器，实现URL自动归一化。
 *
 */
public final class SecureHttpRequest extends HttpServletRequestWrapper {
    private SecureHttpConfiguration configuration = null;

    private String normalizeUri = null;

    /**
     * primalUrl and primalUri hold the last raw URL and URI recorded by isRefreshURL and
     * isRefreshURI. They are used only to detect change.
     */
    private String primalUrl = null;

    private String primalUri = null;

    private String normalizeUrl = null;

    /**
     * 构造器。
     *
     * @param request HTTP请求。
     * @param configuration 安全配置。
     */
    public SecureHttpRequest(HttpServletRequest request, SecureHttpConfiguration configuration) {
        super(request);
        this.configuration = configuration;
    }

    @Override
    public String getRequestURI() {
        if (configuration.isNormalizeUrl()) {
            // On the first call the null cache short-circuits, so isRefreshURI is not called and
            // records nothing. The second call therefore sees a new raw URI, records it and
            // recomputes. From the third call on, the same raw URI reuses the cache.
            if (normalizeUri == null || isRefreshURI()) {
                normalizeUri = RequestUtils.getNormalizeRequestURI(getRequest());
            }
            return normalizeUri;
        } else {
            return super.getRequestURI();
        }
    }

    @Override
    public StringBuffer getRequestURL() {
        if (configuration.isNormalizeUrl()) {
            if (normalizeUrl == null || isRefreshURL()) {
                normalizeUrl = RequestUtils.getNormalizeRequestURL(getRequest());
            }
            // Each caller gets a fresh StringBuffer built from the cached string.
            return new StringBuffer(normalizeUrl);
        } else {
            return super.getRequestURL();
        }
    }

    @Override
    public HttpSession getSession() {
        return resetSessionInactiveInterval(super.getSession());
    }

    @Override
    public HttpSession getSession(boolean create) {
        return resetSessionInactiveInterval(super.getSession(create));
    }

    private HttpSession resetSessionInactiveInterval(HttpSession session) {
        // Only lowers the timeout. With a cap of 1800, a session at 3600 is set to 1800, while one
        // at 600 is left alone. A value of zero or less, which the Servlet API treats as never
        // expiring, is not greater than the cap and stays unchanged.
        if (session != null && session.getMaxInactiveInterval() > configuration.getMaxSessionInactiveInterval()) {
            session.setMaxInactiveInterval(configuration.getMaxSessionInactiveInterval());
        }
        return session;
    }

    /**
     * Returns true, and records the new value, when the raw URI differs from the recorded one. A
     * change to or from null also counts.
     */
    private boolean isRefreshURI() {
        String currentURI = getURIFromRequest();
        if (currentURI == null) {
            if (primalUri == null) {
                return false;
            } else {
                primalUri = null;
                return true;
            }
        }
        if (!currentURI.equals(primalUri)) {
            primalUri = currentURI;
            return true;
        }
        return false;
    }

    private boolean isRefreshURL() {
        String currentURL = getURLFromRequest().orElse(null);
        if (currentURL == null) {
            if (primalUrl == null) {
                return false;
            } else {
                primalUrl = null;
                return true;
            }
        }
        if (!currentURL.equals(primalUrl)) {
            primalUrl = currentURL;
            return true;
        }
        return false;
    }

    private String getURIFromRequest() {
        // Assumes the wrapped request is an HttpServletRequest. Otherwise the cast throws
        // ClassCastException.
        HttpServletRequest request = (HttpServletRequest)getRequest();
        return request.getRequestURI();
    }

    private Optional<String> getURLFromRequest() {
        // A non-HTTP wrapped request and a null URL both give empty. isRefreshURL treats empty the
        // same as a null URL.
        if (!(getRequest() instanceof HttpServletRequest)) {
            return Optional.empty();
        }
        HttpServletRequest request = (HttpServletRequest) getRequest();
        if(request.getRequestURL() == null){
            return Optional.empty();
        }
        return Optional.of(request.getRequestURL().toString());
    }

}
