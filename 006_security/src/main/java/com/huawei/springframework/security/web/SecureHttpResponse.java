/*
 * Response wrapper that lets sendRedirect through only for relative paths, for the configured
 * server name, or for hosts that fully match one of the configuration's whitelist patterns. Any
 * other target, as well as a null or unparsable location, makes it throw IOException instead of
 * redirecting.
 */
package com.huawei.springframework.security.web;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 安全HTTP响应包装器，实现重定向域名白名单。
 *
 */
public final class SecureHttpResponse extends HttpServletResponseWrapper {
    private List<Pattern> domainWhiteList = null;

    private String serverName = null;

    /**
     * 构造器。
     *
     * @param response HTTP响应。
     * @param serverName 服务器名称。
     * @param config 安全配置。
     */
    public SecureHttpResponse(HttpServletResponse response, String serverName, SecureHttpConfiguration config) {
        super(response);
        this.serverName = serverName;
        // Null when no whitelist was configured. In that case only relative paths and the server
        // name are allowed.
        domainWhiteList = config.getDomainWhiteList();
    }

    @Override
    public void sendRedirect(String location) throws IOException {
        if (location == null) {
            throw new IOException("The redirect location is null.");
        }

        // A malformed location makes URI.create throw IllegalArgumentException, reported here as IOException.
        URI   url;
        try {
            url = URI.create(location);
        } catch (IllegalArgumentException e) {
            throw new IOException("The redirect location is malformed.", e);
        }
        // getHost is null for relative references such as "home" or "/a?b", and for URIs without a
        // parsable host.
        String domain = url.getHost();

        if (domain == null) {// 本地路径不需要进行域名校验。
            if (location.contains("//")) {  // 无主机却含有"//"的地址一律拒绝。
                throw new IOException("The redirect location isn't in the security white list.");
            }
            // Surrounding spaces are trimmed and a slash is prefixed, so "home" is sent as
            // "/home", a path on the current host.
            String tmpLocation = location.trim();
            if (!tmpLocation.startsWith("/")) {
                tmpLocation = "/" + tmpLocation;
            }
            super.sendRedirect(tmpLocation);
            return;
        }

        // Exact, case-sensitive comparison: a host of "Example.com" does not equal a server name
        // of "example.com". A null server name never matches.
        if (domain.equals(serverName)) { // 重定向到本站的各个端口。
            super.sendRedirect(location);
            return;
        }

        if (domainWhiteList != null){
            for (Pattern pattern : domainWhiteList) {
                // matches() requires the whole host to match, so the pattern "a\\.com" rejects
                // "sub.a.com". Patterns are tried in configured order, and the first match
                // redirects.
                if (pattern.matcher(domain).matches()) {
                    super.sendRedirect(location);
                    return;
                }
            }
        }

        throw new IOException("The redirect location isn't in the security white list.");
    }
}
