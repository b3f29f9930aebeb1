/*
 * Servlet filter that lets a request through only when its URI matches a configured exclusion or
 * its session holds a UserInfoBean under "_SESSION_USER_INFO". init takes the filter component
 * from the Spring web context and builds exclusion patterns from the "exclusions" init parameter,
 * so it must run before doFilter. Without a user, Ajax requests get a "time-out" header and other
 * requests are sent to SSO login with the current URL as the return target. If that redirect
 * fails, the response falls back to 401 when it is still open.
 */
package com.huawei.support.icscbb.security.filter;

import com.huawei.his.idaas.sso.authentication.AuthHandler;
import com.huawei.his.idaas.sso.core.exception.BusinessException;
import com.huawei.it.support.usermanage.helper.UserInfoBean;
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
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Sends requests without a logged-in user to the SSO login
 *
 */
public class LoginFilter implements Filter {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LoginFilter.class);

    private static final String INIT_PARAM_NAME_EXCLUSIONS = "exclusions";

    // 排除URL集合
    private Map<String, Pattern> exclusionPatternMap = new HashMap<String, Pattern>();

    // 组件接口
    private FilterComponent filterComponent;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        WebApplicationContext applicationContext = WebApplicationContextUtils
                .getWebApplicationContext(filterConfig.getServletContext());

        this.filterComponent = applicationContext.getBean(FilterComponent.class);
        // The component's name-to-pattern map replaces the empty default built with the field.
        this.exclusionPatternMap = filterComponent.getFilterInitParam(filterConfig, INIT_PARAM_NAME_EXCLUSIONS);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest httpServletRequest = RequestUtils.requestDowncast(servletRequest);
        String requestUri = HttpSecurityUtils.getRequestUriBySecurityMethod(httpServletRequest);
        // 不需要过滤的请求尝试匹配
        if (this.filterComponent.isExist(requestUri, this.exclusionPatternMap)) {
            // Excluded requests skip the session lookup entirely, so no session is created for
            // them here.
            filterChain.doFilter(servletRequest, response);
            return;
        }

        // Computed before the user check; it is used only as the return target for the login
        // redirect.
        String url = filterComponent.getRequestUrl(httpServletRequest);
        // getSession() creates a session when none exists, so a first visit gets a new, empty
        // session and is treated as not logged in.
        HttpSession session = httpServletRequest.getSession();
        Object objUserInfoBean = session.getAttribute("_SESSION_USER_INFO");
        UserInfoBean userInfoBean = null;
        // A null value or any object of another type under the key leaves userInfoBean null, which
        // counts as no user.
        if (objUserInfoBean instanceof UserInfoBean) {
            userInfoBean = (UserInfoBean) objUserInfoBean;
        }
        HttpServletResponse httpServletResponse = RequestUtils.responseDowncast(response);

        if (null == userInfoBean) {
            // ajax 超时登录跳转验证
            boolean isAjaxRequest = "XMLHttpRequest".equals(httpServletRequest.getHeader("x-requested-with"));
            // Ajax callers cannot follow a login redirect, so they get a "time-out" header
            // instead. The chain stops and the status is left unchanged, for client script to
            // handle.
            if (isAjaxRequest) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "Ajax request time out.");
                httpServletResponse.setHeader("time-out", "true");
                return;
            }
            try {
                // On success the handler has already answered with the redirect, so the filter
                // returns without running the chain.
                AuthHandler.loginAndRedirect2GivenUrl(httpServletRequest, httpServletResponse, url);
                return;
            } catch (IOException e) {
                // Both exception types are only logged, and control falls through to the 401 step
                // below.
                CodeCCUtils.INSTANCE.errorLog(LOG, "Logout error.", e);
            } catch (BusinessException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Login error.", e);
            }
            // The status is set only if the handler has not already committed the response, since
            // a status set after commit would not reach the client.
            if (!httpServletResponse.isCommitted()) {
                httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            }
            return;
        }
        // Only requests with a session user reach this point and continue down the chain.
        filterChain.doFilter(servletRequest, response);
    }

    /**
     * The filter holds nothing that needs releasing, so destroy does nothing.
     */
    @Override
    public void destroy() {}
}
