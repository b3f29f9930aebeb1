/*
 * Redirects a logged-in user who has not yet accepted the privacy statement to the statement page,
 * and lets every other request continue down the chain. doFilter runs its checks in a fixed order,
 * and each one can end the request early. A configured granulation name lets the request through
 * first. Then an exclusions match lets it through, then a user who is not logged in, then a
 * trusted path. Only then is privacy agreement checked. The two pattern maps are filled once in
 * init from comma-separated init parameters, with each "*" turned into ".*", and are only read
 * after that.
 */
package com.huawei.support.icslite.filter;

import com.huawei.springframework.security.web.util.RequestUtils;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.StatementServiceHandler;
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
 * Privacy Filter
 *
 */
public class PrivacyFilter implements Filter {
    /**
     * Privacy Flag
     */
    public static final String PRIVACY_FLAG = "privacy";
    /**
     * The first list is checked before the login test, and the second only after it, as trusted
     * paths for logged-in users.
     */
    private static final String INIT_PARAM_NAME_EXCLUSIONS = "exclusions";
    private static final String INIT_PARAM_NAME_EXCLUSION_URL = "exclusionUrl";
    /**
     * Keyed by the raw pattern text, so a pattern listed twice is stored once; the value is the
     * compiled regex.
     */
    private final Map<String, Pattern> exclusionPatterns = new HashMap<>();

    private final Map<String, Pattern> exclusionUrlPatterns = new HashMap<>();

    @Override
    public void init(FilterConfig filterConfig) {
        String exclusions = filterConfig.getInitParameter(INIT_PARAM_NAME_EXCLUSIONS);
        String exclusionUrl = filterConfig.getInitParameter(INIT_PARAM_NAME_EXCLUSION_URL);
        if (StringUtils.isNotBlank(exclusions)) {
            for (String patterns : exclusions.split(",")) {
                exclusionPatterns.put(patterns, Pattern.compile(patterns.replaceAll("\\*",
                        ".*")));
            }
        }
        // Returning here skips only the second list; exclusionPatterns is already loaded above.
        if (StringUtils.isBlank(exclusionUrl)) {
            return;
        }
        for (String patterns : exclusionUrl.split(",")) {
            exclusionUrlPatterns.put(patterns, Pattern.compile(patterns.replaceAll("\\*", ".*")));
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * 根据Privacy的值跳转到Privacy申明页面或者继续处理请求
     *
     * @param request  请求
     * @param response 响应
     * @param chain    批量过滤器
     * @throws IOException      应用程序捕获异常
     * @throws ServletException 服务器端异常
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // While a granulation name is configured, the whole privacy check is skipped for every
        // request.
        if (StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
            chain.doFilter(request, response);
            return;
        }
        HttpServletRequest httpServletRequest = RequestUtils.requestDowncast(request);
        HttpServletResponse httpServletResponse = RequestUtils.responseDowncast(response);
        // 排除列表中的URI直接放行
        if (isExcluded(HttpSecurityUtils.getRequestUriBySecurityMethod(httpServletRequest))) {
            chain.doFilter(request, response);
            return;
        }
        // 如果用户未登录，则不进行Privacy申明
        if (!UniportalAuthorizationBusinessHandler.getInstance().isLogin()) {
            chain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }
        // The context path prefixes both the statement URI and the redirect target, so they stay
        // correct when the app is not deployed at the root.
        String contextpath = httpServletRequest.getServletContext().getContextPath();
        String requestUri = HttpSecurityUtils.getRequestUriBySecurityMethod(httpServletRequest);
        // The statement page itself counts as trusted, so a user who has not agreed can open it
        // without being redirected to it again.
        boolean isTrust = isTrustPath(contextpath, requestUri, httpServletRequest);
        if (isTrust) {
            chain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }
        // 判断用户是否已同意privacy申明，如未同意，跳转至privacy申明页面
        if (!StatementServiceHandler.getInstance().isPrivacyAgree()) {
            // With context "/ics" this gives "/ics/sys/preferences?id=privacy&t=" followed by the
            // current millisecond count, so each redirect URL differs.
            String privacyPath = contextpath + "/sys/preferences?id=" + PRIVACY_FLAG
                    + "&t=" + System.currentTimeMillis();
            httpServletResponse.sendRedirect(privacyPath);
            return;
        }
        chain.doFilter(httpServletRequest, httpServletResponse);
    }

    /**
     * Check trusted path from trusted path list
     *
     * @param contextpath        application base URL
     * @param requestUri         request uri
     * @param httpServletRequest http servlet request
     * @return check result
     */
    private boolean isTrustPath(String contextpath, String requestUri, HttpServletRequest httpServletRequest) {
        String preferenceUri = contextpath + "/sys/preferences";
        String id = httpServletRequest.getParameter("id");
        // On the preferences URI only id=privacy is trusted. Any other id returns false without
        // checking exclusionUrlPatterns, so "/ics/sys/preferences?id=other" is redirected when the
        // user has not agreed.
        if (requestUri.equals(preferenceUri)) {
            return StringUtils.equals(id, PRIVACY_FLAG);
        }
        return exclusionUrlPatterns
                .values()
                .stream()
                .anyMatch(patternS -> patternS.matcher(requestUri).matches());
    }

    /**
     * 判断URI是否在排除列表中
     *
     * @param uri get request URI
     * @return true of false
     */
    private boolean isExcluded(String uri) {
        // An empty map gives false, so with no exclusions configured no URI is excluded.
        return exclusionPatterns
                .values()
                .stream()
                .anyMatch(exclusionPattern -> exclusionPattern.matcher(uri).matches());
    }
}
