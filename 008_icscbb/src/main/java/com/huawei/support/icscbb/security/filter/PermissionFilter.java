/*
 * A servlet filter that lets a request through only when its URI matches an exclusion pattern or
 * when the session user has "read" permission on a configured authority; any other request gets a
 * JSON body and the chain stops. init must run first: it takes FilterComponent and
 * SupportmngService from the Spring web context, loads the exclusion patterns from the
 * "exclusions" init parameter and derives the authority name. doFilter then checks the exclusions,
 * then the session user under "_SESSION_USER_INFO", then the permission. setResponseMessage writes
 * the refusal.
 */
package com.huawei.support.icscbb.security.filter;

import com.huawei.it.support.service.SupportmngService;
import com.huawei.it.support.usermanage.helper.UserInfoBean;
import com.huawei.support.basicconfigservice.helper.SysconfigHelper;
import com.huawei.support.cbb.util.json.JSONUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.security.component.FilterComponent;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.support.sso.util.SupportSsoUtil;
import com.huawei.tools.commonlib.exception.ServiceException;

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
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Check usr permission filter
 *
 */
public class PermissionFilter implements Filter {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PermissionFilter.class);

    private static final String INIT_PARAM_NAME_EXCLUSIONS = "exclusions";

    private static final String READ = "read";

    private static final String AUTHORITY_NAME_SUFFIX = "_all";

    /**
     * Starts empty and is replaced in init by the patterns that FilterComponent parses from the
     * "exclusions" init parameter.
     */
    private Map<String, Pattern> exclusionPatternMap = new HashMap<>();

    private FilterComponent filterComponent;

    private SupportmngService supportmngService;

    /**
     * Derived in init from the context path plus "_all". For example, if HttpUtils.getContextPath
     * yields "abc", the name is "abc_all".
     */
    private String authorityName;

    @Override
    public void init(FilterConfig filterConfig) {
        WebApplicationContext springContext = WebApplicationContextUtils.
                getWebApplicationContext(filterConfig.getServletContext());
        // With no Spring context, init returns before filterComponent, the exclusions,
        // authorityName or supportmngService are set.
        if (springContext == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Spring context is null.");
            return;
        }

        // 获取 FilterComponent bean
        filterComponent = springContext.getBean(FilterComponent.class);
        // 初始化放行URL
        exclusionPatternMap = filterComponent.getFilterInitParam(filterConfig, INIT_PARAM_NAME_EXCLUSIONS);

        // Computed only while blank.
        if (StringUtils.isBlank(authorityName)) {
            String contextPath = HttpUtils.getContextPath(filterConfig.getServletContext().getContextPath());
            authorityName = contextPath + AUTHORITY_NAME_SUFFIX;
        }

        supportmngService = springContext.getBean(SupportmngService.class);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws
            IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        HttpServletResponse httpServletResponse = (HttpServletResponse) response;

        String requestUri = HttpSecurityUtils.getRequestUriBySecurityMethod(httpServletRequest);
        // 不需要受限的url白名单获取
        if (filterComponent.isExist(requestUri, exclusionPatternMap)) {
            filterChain.doFilter(request, response);
            return;
        }

        // Session获取
        HttpSession session = httpServletRequest.getSession();
        UserInfoBean userInfoBean = (UserInfoBean) session.getAttribute("_SESSION_USER_INFO");
        // With no logged-in user, the response carries the SSO login URL under "loginUrl" and the
        // chain is not continued.
        if (userInfoBean == null) {
            setResponseMessage("loginUrl", SupportSsoUtil.getLoginPreUrl(), httpServletResponse);
            return;
        }

        // 权限校验
        try {
            // The authority name serves as both the config key and its default, so the configured
            // value is used when present and the derived name otherwise.
            String sysAuthorName = SysconfigHelper.getStringValueWithCache(authorityName, authorityName);
            if (!supportmngService.checkUserPermission(userInfoBean.getUid(), sysAuthorName, READ)) {
                setResponseMessage("no-permission", "no-permission", httpServletResponse);
                return;
            }
        } catch (ServiceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "CheckUserPermission error.", e);
            return;
        }

        filterChain.doFilter(request, response);
    }

    @Override
    public void destroy() {

    }

    /**
     * Builds a map with fixed "msg" = "401" and "code" = "0" plus one caller-supplied pair, for
     * example {"msg":"401","code":"0","no-permission":"no-permission"}; the HashMap decides the
     * key order. 401 appears only in the body, because no HTTP status is set here.
     */
    private void setResponseMessage(String key, String value, HttpServletResponse httpServletResponse) {
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("msg", "401");
        resultMap.put("code", "0");
        resultMap.put(key, value);
        // 输出
        try (PrintWriter writer = httpServletResponse.getWriter()) {
            httpServletResponse.setCharacterEncoding("UTF-8");
            httpServletResponse.setContentType("application/json;charset=UTF-8");
            writer.write(JSONUtil.toString(resultMap));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "IO exception occurred.", e);
        }
    }
}
