/*
 * Rebuilds the request path and full URL from the servlet API's separate parts rather than from
 * getRequestURI or getRequestURL. The URI method feeds the URL method and is also used by
 * ExceptionPageUtils to read the path.
 */
package com.huawei.support.icscbb.security.util;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Http安全相关工具类.
 *
 */
public class HttpSecurityUtils {
    private HttpSecurityUtils() {

    }

    /**
     * 获取请求的URI，做了一层结构化处理.
     * @param request request
     * @return uri
     */
    public static String getRequestUriBySecurityMethod(HttpServletRequest request) {
        // Concatenates context path, servlet path and path info, skipping blank ones, and never
        // adds the query string. Example: "/app" + "/api" + "/item/3" gives "/app/api/item/3"; if
        // all three are blank the result is "". The request must not be null.
        String url = "";
        String contextPath = request.getContextPath();
        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();
        if (StringUtils.isNotBlank(contextPath)) {
            url = contextPath;
        }
        if (StringUtils.isNotBlank(servletPath)) {
            url += servletPath;
        }
        if (StringUtils.isNotBlank(pathInfo)) {
            url += pathInfo;
        }
        return url;

    }

    /**
     * 获取请求的URL，做了一层结构化处理.
     * @param request request
     * @return url
     */
    public static StringBuffer getRequestUrlBySecurityMethod(HttpServletRequest request) {
        // Only this method tolerates a null request.
        if (request == null) {
            return null;
        }
        String inputScheme = request.getScheme();
        String inputDomain = request.getServerName();
        String inputPath = getRequestUriBySecurityMethod(request);
        int inputPort = request.getServerPort();
        return structSafeUrl(inputScheme, inputDomain, inputPath, inputPort);
    }

    private static StringBuffer structSafeUrl(String inputScheme, String inputDomain, String inputPath, int inputPort) {
        StringBuffer safeUrl = new StringBuffer();
        safeUrl.append(inputScheme);
        safeUrl.append("://");
        safeUrl.append(inputDomain);
        if (inputPort >= 1) {
            safeUrl.append(":");
            safeUrl.append(inputPort);
        }
        safeUrl.append(inputPath);
        return safeUrl;
    }
}
