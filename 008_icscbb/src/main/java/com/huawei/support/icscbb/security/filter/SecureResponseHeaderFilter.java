/*
 * Adds security headers to every response whose URI is not excluded, including a
 * Content-Security-Policy built from the SSO login URL and a configured policy. It also sets the
 * content type from the servlet context's MIME mapping for the request URL. init must run first,
 * because it loads FilterComponent and the "exclusions" patterns from the Spring web context.
 * Excluded URIs pass through with no headers added.
 */
package com.huawei.support.icscbb.security.filter;

import com.huawei.his.idaas.sso.core.exception.SsoException;
import com.huawei.springframework.security.web.util.RequestUtils;
import com.huawei.support.basicconfigservice.helper.SysconfigHelper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.security.component.FilterComponent;
import com.huawei.support.icscbb.security.constant.CommonConstants;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.support.sso.util.SupportSsoUtil;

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

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Secure response header filter.
 */
public class SecureResponseHeaderFilter implements Filter {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SecureResponseHeaderFilter.class);

    /**
     * Starts empty and is replaced in init by the patterns parsed from the "exclusions" init
     * parameter.
     */
    private Map<String, Pattern> exclusionPatternMap = new HashMap<>();

    private FilterComponent filterComponent;

    /**
     * Init.
     *
     * @param filterConfig Filter config.
     * @throws ServletException Servlet exception.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        WebApplicationContext webApplicationContext = WebApplicationContextUtils.
                getWebApplicationContext(filterConfig.getServletContext());
        // With no Spring context, init returns before filterComponent and the exclusions are set.
        if (webApplicationContext == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Spring context is null.");
            return;
        }
        filterComponent = webApplicationContext.getBean(FilterComponent.class);
        exclusionPatternMap = filterComponent.getFilterInitParam(filterConfig, "exclusions");
    }

    private void setSecurityResponseHeader(HttpServletResponse httpServletResponse) {
        // Skips header writing when the response is null.
        if (httpServletResponse != null) {
            loadResponseHeader(httpServletResponse);
        }
    }

    private void loadResponseHeader(HttpServletResponse response) {
        // addHeader appends rather than replaces, so a header already set elsewhere ends up with
        // both values.
        response.addHeader("X-XSS-Protection", "1; mode=block");
        response.addHeader("X-Content-Type-Options", "nosniff");
        response.addHeader("X-Download-Options", "noopen");
        // 只能在 HTTPS 连接上传达 HSTS 标头，否则就不会被尊重
        response.addHeader("Strict-Transport-Security", "max-age=31536000; includeSubDomains");

        String preRedirectUrl;
        try {
            String loginPreUrl = SupportSsoUtil.getLoginPreUrl();
            int paraIndex = loginPreUrl.indexOf("?");
            preRedirectUrl = paraIndex >= 0 ? loginPreUrl.substring(0, paraIndex) : loginPreUrl;
        } catch (SsoException e) {
            preRedirectUrl = StringUtils.EMPTY;
        }
        // 兼容场景下站点跳转过程中url均为/，需要特殊处理下
        if (Strings.CS.equals(preRedirectUrl, "/")) {
            preRedirectUrl = StringUtils.EMPTY;
        }
        // ics content security policy header
        String contentSecurityPolicy = SysconfigHelper.getStringValueWithCache(
                CommonConstants.ICS_CONTENT_SECURITY_POLICY, CommonConstants.ICS_CONTENT_SECURITY_POLICY_DEFAULT);
        response.addHeader("Content-Security-Policy", "default-src 'self' " + preRedirectUrl + " "
                + contentSecurityPolicy);
    }

    /**
     * Filter action.
     *
     * @param servletRequest HttpServletRequest.
     * @param servletResponse HttpServletResponse.
     * @param filterChain Filter chain.
     * @throws IOException 异常.
     * @throws ServletException 异常.
     */
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
        throws IOException, ServletException {
        // 请求，响应类型转换
        HttpServletRequest httpServletRequest = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse httpServletResponse = RequestUtils.responseDowncast(servletResponse);

        // 需要放行的地址，采用正则式匹配
        String requestUri = HttpSecurityUtils.getRequestUriBySecurityMethod(httpServletRequest);
        // 不需要受限的url白名单获取
        if (filterComponent.isExist(requestUri, exclusionPatternMap)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        // 增加一些response中的安全header
        setSecurityResponseHeader(httpServletResponse);

        // 设置contentType
        String currUrl = HttpSecurityUtils.getRequestUrlBySecurityMethod(httpServletRequest).toString();
        // The servlet context maps the URL's file extension to a MIME type, such as ".css" to a
        // CSS type when the container knows it. A blank or null result leaves the content type to
        // later handlers.
        String mimeType = httpServletRequest.getServletContext().getMimeType(currUrl);
        if (StringUtils.isNotBlank(mimeType)) {
            httpServletResponse.setContentType(mimeType);
        }
        // 执行过滤链
        filterChain.doFilter(httpServletRequest, httpServletResponse);
    }
}
