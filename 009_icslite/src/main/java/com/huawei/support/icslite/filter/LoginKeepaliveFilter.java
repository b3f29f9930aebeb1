/*
 * Ends stale logins. For a logged-in user whose request URI is not whitelisted, it asks the
 * authorization handler whether the login is still valid; on failure it logs out and answers 401.
 * Users who are not logged in, whitelisted URIs and valid logins all continue down the chain. The
 * whitelist is compiled once in init and only read afterwards.
 */
package com.huawei.support.icslite.filter;

import com.huawei.springframework.security.web.util.RequestUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;

/**
 * LoginKeepaliveFilter
 *
 */
public class LoginKeepaliveFilter implements Filter {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LoginKeepaliveFilter.class);

    /**
     * 白名单Key
     */
    private static final String INIT_PARAM_NAME_WHITE_LIST = "white_list";
    private List<Pattern> whiteListPatterns;

    /**
     * init
     * @param filterConfig filterConfig
     * @throws ServletException ServletException
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String whiteList = filterConfig.getInitParameter(INIT_PARAM_NAME_WHITE_LIST);
        if (StringUtils.isBlank(whiteList)) {
            return;
        }
        whiteListPatterns = Arrays.stream(whiteList.split(","))
            .map(whiteUrl -> Pattern.compile(whiteUrl.replaceAll("\\*", ".*")))
            .collect(Collectors.toList());
    }

    /**
     * doFilter
     * @param request request
     * @param response response
     * @param chain chain
     * @throws IOException IOException
     * @throws ServletException ServletException
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        HttpServletRequest httpServletRequest = RequestUtils.requestDowncast(request);
        HttpServletResponse httpServletResponse = RequestUtils.responseDowncast(response);

        // Anonymous requests skip both the whitelist check and the validity check.
        if (!UniportalAuthorizationBusinessHandler.getInstance().isLogin()) {
            chain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }
        String requestUri = HttpSecurityUtils.getRequestUriBySecurityMethod(httpServletRequest);

        if (isIncludeWhiteList(requestUri)) {
            chain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }
        boolean isValidLogin = UniportalAuthorizationBusinessHandler.getInstance().isValidLogin();
        if (isValidLogin) {
            chain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(log, "Check login invalidation, start log out");
        // Logout happens before the 401 is sent, and the chain is not called, so the request never
        // reaches its target.
        UniportalAuthorizationBusinessHandler.getInstance().csLogOut();
        httpServletResponse.sendError(HttpStatus.UNAUTHORIZED.value(), "LOGIN INVALID");
    }

    private boolean isIncludeWhiteList(String requestUri) {
        // When init found no white_list parameter, the list stays null and nothing is whitelisted;
        // matches() requires the whole URI to fit a pattern.
        return whiteListPatterns != null
            && whiteListPatterns.stream().anyMatch(patternS -> patternS.matcher(requestUri).matches());
    }

    @Override
    public void destroy() {
        Filter.super.destroy();
    }
}
