/*
 * Marks responses with a network-state header while the application is configured as offline, but
 * never blocks a request: every path ends in exactly one chain call. Ignore patterns come from the
 * ignore_url_list init parameter and are compiled once in init. A check keyed by this class's
 * simple name can skip the filter entirely when it returns true.
 */
package com.huawei.support.icslite.filter;

import com.huawei.springframework.security.web.util.RequestUtils;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * LongTimeOfflineFilter
 *
 */
public class LongTimeOfflineFilter implements Filter {
    /**
     * 长时间离线状态（网络被关闭）
     */
    private static final String LONG_TIME_OFFLINE_NETWORK_CLOSE = "Offline-Network-Close";

    /**
     * 长时间离线状态（网络已打开）
     */
    private static final String LONG_TIME_OFFLINE_NETWORK_OPEN = "Offline-Network-Open";

    /**
     * 忽略拦截的URL配置
     */
    private static final String IGNORE_URL_LIST_KEY = "ignore_url_list";

    /**
     * ignore_url_list拆分转pattern列表，避免每次请求都转pattern
     */
    private Map<String, Pattern> excludeAjaxPatterns = new HashMap<>();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        excludeAjaxPatterns = getFilterInitParam(filterConfig);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
        throws IOException, ServletException {
        HttpServletRequest httpServletRequest = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse httpServletResponse = RequestUtils.responseDowncast(servletResponse);
        if (CustomizeConfigServiceHandler.getInstance().checkExcludeFilter(this.getClass().getSimpleName())) {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }
        // match ignore_url_list
        if (isExcluded(excludeAjaxPatterns, HttpSecurityUtils.getRequestUriBySecurityMethod(httpServletRequest))
            || !isLongTimeOffline()) {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }
        // 长时间离线时添加响应头通知前端网络状态
        httpServletResponse.setHeader(
            NetworkConnServiceHandler.getInstance().isClosed() ? LONG_TIME_OFFLINE_NETWORK_CLOSE
                : LONG_TIME_OFFLINE_NETWORK_OPEN, "true");
        filterChain.doFilter(httpServletRequest, httpServletResponse);
    }

    private boolean isLongTimeOffline() {
        // The application counts as offline only when the isOffline setting equals the string
        // "true"; any other value counts as online.
        return StringUtils.equals(ConfigServiceHandler.getInstance().get("isOffline"), "true");
    }

    private Map<String, Pattern> getFilterInitParam(FilterConfig filterConfig) {
        // Keys are the raw entries, so a repeated entry yields a single pattern; a blank parameter
        // gives an empty map, which excludes nothing.
        Map<String, Pattern> patternMap = new HashMap<>();
        String includes = filterConfig.getInitParameter(IGNORE_URL_LIST_KEY);
        if (StringUtils.isNotBlank(includes)) {
            for (String pattern : includes.split(",")) {
                // For example, "/api/health*" becomes "/api/health.*" and matches
                // "/api/health/status"; the remaining characters are used as regex, not as literal
                // text.
                patternMap.put(pattern, Pattern.compile(pattern.replaceAll("\\*", ".*")));
            }
        }
        return patternMap;
    }

    private boolean isExcluded(Map<String, Pattern> patternMap, String url) {
        // The whole URI must match via matches(), so a pattern without a trailing "*" must equal
        // the entire URI.
        return patternMap.values().stream().anyMatch(pattern -> pattern.matcher(url).matches());
    }
}
