/*
 * Servlet filter that publishes the session's CSRF token in a response header on every request
 * whose URI is not excluded. init pulls the token repository, the filter component and the
 * exclusion patterns from the Spring web context and the "exclusions" init parameter, so it must
 * run before doFilter. doFilter loads the token, creates and saves one when none exists yet, sets
 * it under the token's own header name, then continues the chain.
 */
package com.huawei.support.icscbb.security.filter;

import com.huawei.springframework.security.web.csrf.HttpSessionCsrfTokenRepository;
import com.huawei.springframework.security.web.util.RequestUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.security.component.FilterComponent;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;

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

import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Adds the CSRF token to the response headers
 *
 */
public class CsrfResponseHeaderFilter implements Filter {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CsrfResponseHeaderFilter.class);

    private static final String INIT_PARAM_NAME_EXCLUSIONS = "exclusions";

    // 排除URL集合
    private Map<String, Pattern> exclusionPatternMap = new HashMap<String, Pattern>();

    // 组件接口
    private FilterComponent filterComponent;

    /**
     * Session-backed repository looked up by its concrete class in init; the same instance loads,
     * generates and saves tokens.
     */
    private CsrfTokenRepository csrfTokenRepository;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        WebApplicationContext springContext = WebApplicationContextUtils
                .getWebApplicationContext(filterConfig.getServletContext());
        // Without a web context, init only logs and returns, leaving the component and repository
        // null and the exclusion map at its empty default.
        if (springContext == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Spring context is null.");
            return;
        }
        this.csrfTokenRepository = springContext.getBean(HttpSessionCsrfTokenRepository.class);
        this.filterComponent = springContext.getBean(FilterComponent.class);
        // The component turns the init parameter into name-to-pattern entries, and the result
        // replaces the empty default map.
        this.exclusionPatternMap = filterComponent.getFilterInitParam(filterConfig, INIT_PARAM_NAME_EXCLUSIONS);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpServletRequest = RequestUtils.requestDowncast(request);
        HttpServletResponse httpServletResponse = RequestUtils.responseDowncast(response);

        // Exclusions are matched against the URI from the security utility, not against the raw
        // request string.
        String requestUri = HttpSecurityUtils.getRequestUriBySecurityMethod(httpServletRequest);
        // 不需要过滤的请求尝试匹配
        if (filterComponent.isExist(requestUri, exclusionPatternMap)) {
            // Excluded requests pass on untouched: no token is loaded, created or written to a
            // header.
            chain.doFilter(httpServletRequest, httpServletResponse);
            return;
        }

        CsrfToken csrfToken = this.csrfTokenRepository.loadToken(httpServletRequest);
        // On the first request of a session no token is stored yet, so one is generated and saved.
        // Later requests then load and send the same value.
        if (csrfToken == null) {
            csrfToken = this.csrfTokenRepository.generateToken(httpServletRequest);
            this.csrfTokenRepository.saveToken(csrfToken, httpServletRequest, httpServletResponse);
        }
        // The header is set before the chain runs, while the response is still uncommitted and
        // headers can still be added.
        httpServletResponse.setHeader(csrfToken.getHeaderName(), csrfToken.getToken());
        chain.doFilter(request, response);
    }
}
