/*
 * Mutable holder that callers fill through setters before running the bad input check. Each map
 * goes from a name to all of its values, so a repeated parameter or header keeps every value.
 * Setters store and getters return the same references, with no copy, and an unset field stays
 * null.
 */
package com.huawei.security.checkengine.bean;

import java.util.Map;

/**
 * The parts of a request the bad input check looks at: query string, parameters, headers and cookies
 * (name to values), and the servlet path.
 */
public class CheckInputDetail {
    private Map<String, String[]> queryStringMap;

    private Map<String, String[]> parameterMap;

    private Map<String, String[]> headerMap;

    private Map<String, String[]> cookieMap;

    /**
     * A single string, unlike the four multi-valued maps.
     */
    private String servletPath;

    public Map<String, String[]> getQueryStringMap() {
        return queryStringMap;
    }

    public void setQueryStringMap(Map<String, String[]> queryStringMap) {
        this.queryStringMap = queryStringMap;
    }

    public Map<String, String[]> getParameterMap() {
        return parameterMap;
    }

    public void setParameterMap(Map<String, String[]> parameterMap) {
        this.parameterMap = parameterMap;
    }

    public Map<String, String[]> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(Map<String, String[]> headerMap) {
        this.headerMap = headerMap;
    }

    public Map<String, String[]> getCookieMap() {
        return cookieMap;
    }

    public void setCookieMap(Map<String, String[]> cookieMap) {
        this.cookieMap = cookieMap;
    }

    public String getServletPath() {
        return servletPath;
    }

    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }
}
