/*
 * Builds request paths and URLs from servlet requests. The path is the servlet path plus the path
 * info. It can optionally be percent-decoded, dot-segment normalized and cut to a character
 * whitelist. The context path is then prefixed, and full URLs also get the scheme, host and a port
 * that is dropped when it is the default. A static server name, once set, overrides the request's
 * host for every caller in the JVM. The downcast helpers turn non-HTTP requests or responses into
 * a ServletException.
 */
package com.huawei.springframework.security.web.util;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * URL 工具类
 *
 */
public final class RequestUtils {

    private static final Logger LOG = LoggerFactory.getLogger(RequestUtils.class);

    /**
     * Anchored at the start, so find() keeps the longest leading run of word characters, dots,
     * slashes and hyphens, and the first character cannot be a dot or hyphen; "/a/b;x" becomes
     * "/a/b".
     */
    private static final Pattern URL_CHAR_WHITELIST = Pattern.compile("^[\\w/][\\.\\w/-]*");

    private static final String UTF_8 = "UTF-8";

    /**
     * Shared, unsynchronized static state; while it fails EmptyUtils.hasText, each request's own
     * server name is used.
     */
    private static String serverName = null;

    private RequestUtils() {
    }

    public static String getServerName(ServletRequest request) {
        return EmptyUtils.hasText(serverName) ? serverName : request.getServerName();
    }

    public static void setServerName(String serverName) {
        RequestUtils.serverName = serverName;
    }

    /**
     * For a non-HTTP request the error is logged and "" is returned instead of throwing.
     */
    public static String getNormalizeRequestServletURI(ServletRequest request) {
        String servletURI = "";
        try {
            HttpServletRequest httpServletRequest = requestDowncast(request);
            servletURI = getNormalizeRequestServletURI(httpServletRequest);
        } catch (ServletException e) {
            LOG.error("[WSF-Core] Fail to get normalize request uri, please input right http servlet request.");
        }
        return servletURI;
    }

    /**
     * Returns the raw concatenation with no decoding or normalization, so "/x/../y" stays as it
     * is.
     */
    public static String getNormalizeRequestServletURI(HttpServletRequest httpServletRequest) {
        String requestedUrl = httpServletRequest.getServletPath();
        if (httpServletRequest.getPathInfo() != null) {
            requestedUrl += httpServletRequest.getPathInfo();
        }
        return requestedUrl;
    }

    public static String getNormalizeRequestServletURI(HttpServletRequest httpServletRequest,
        boolean urlNormalizeEnable) {
        String requestedUrl = httpServletRequest.getServletPath();
        if (httpServletRequest.getPathInfo() != null) {
            requestedUrl += httpServletRequest.getPathInfo();
        }
        return secondaryNormalizeURL(requestedUrl, urlNormalizeEnable);
    }

    /**
     * Returns the url unchanged when normalization is off or EmptyUtils.isEmpty holds; otherwise
     * it decodes, normalizes and whitelists it, and "/a/%2e%2e/b" ends up as "/b".
     */
    private static String secondaryNormalizeURL(String url, boolean urlNormalizeEnable) {
        if (urlNormalizeEnable && !EmptyUtils.isEmpty(url)) {
            try {
                // Percent-decoding is done before dot segments are resolved, so decoded sequences are
                // also normalized.
                String secondaryNormalizeUrl = URLDecoder.decode(url, UTF_8);
                // URLDecoder turns "+" into a space, which new URI rejects, so "/a+b" results in
                // "".
                secondaryNormalizeUrl = new URI(secondaryNormalizeUrl).normalize().toString();
                Matcher secondaryNormalizeMatcher = URL_CHAR_WHITELIST.matcher(secondaryNormalizeUrl);
                if (secondaryNormalizeMatcher.find()) {
                    return secondaryNormalizeMatcher.group(0);
                } else {
                    LOG.error("[WSF-Core] invalid path info, please check your request's information.");
                }
            } catch (URISyntaxException | IllegalArgumentException ex) {
                // URLDecoder throws IllegalArgumentException for a stray "%", such as "/a/100%".
                LOG.error("[WSF-Core] Failed to normalizeURL.");
            } catch (UnsupportedEncodingException ex) {
                LOG.error("[WSF-Core] unsupported encoding.");
            }
            // On a parse or encoding failure, or a whitelist miss, an empty path is returned, so
            // the raw URL never matches a white list pattern.
            return "";
        }
        return url;
    }


    /**
     * The context path comes first; for a non-HTTP request only the context path remains, because
     * the servlet part is "".
     */
    public static String getNormalizeRequestURI(ServletRequest request) {
        return request.getServletContext().getContextPath() + getNormalizeRequestServletURI(
            request);
    }

    /**
     * 获取当前请求的标准化URL
     *
     * @param request       请求参数
     * @return  请求的标准化URL
     */
    public static String getNormalizeRequestURL(ServletRequest request) {
        StringBuilder builder = new StringBuilder();
        builder.append(request.getScheme()).append("://").append(getServerName(request));
        builder.append(getServerPort(request));
        builder.append(getNormalizeRequestURI(request));
        return builder.toString();
    }

    /**
     * 获取请求的端口
     *
     * @param request 请求
     * @return 请求的端口
     */
    public static String getServerPort(ServletRequest request) {
        int port = request.getServerPort();
        // Port 80 is omitted only for http and port 443 only for https.
        String scheme = request.getScheme();
        // A non-default pairing keeps the port, so http on 443 gives ":443".
        return ("http".equalsIgnoreCase(scheme) && port == 80)
            || ("https".equalsIgnoreCase(scheme) && port == 443) ? "" : ":" + port;
    }

    /**
     * 获取本地部署的域名
     *
     * @param request Http请求
     * @return 域名
     */
    public static String getLocalDomain(HttpServletRequest request) {
        // Host and port without a scheme, such as "h:8080", or just "h" for https on 443.
        return getServerName(request) + getServerPort(request);
    }

    /**
     * Throws instead of returning null, so callers must handle ServletException.
     */
    public static HttpServletRequest requestDowncast(ServletRequest request) throws ServletException {
        if (!(request instanceof HttpServletRequest)) {
            throw new ServletException("[WSF-Core] ServletRequest downcast to HttpServletRequest failed");
        }
        return (HttpServletRequest) request;
    }

    public static HttpServletResponse responseDowncast(ServletResponse response) throws ServletException {
        if (!(response instanceof HttpServletResponse)) {
            throw new ServletException("[WSF-Core] ServletResponse downcast to HttpServletResponse failed");
        }
        return (HttpServletResponse) response;
    }
}
