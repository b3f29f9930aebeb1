/*
 * Servlet filter that wraps each request and response so that code further down the chain sees
 * normalized URLs, capped session timeouts and checked redirects, all driven by one
 * SecureHttpConfiguration. The configuration comes either from a constructor or from init, which
 * parses the servlet init parameters. With the no-argument constructor, config stays null until
 * init runs. On each request an OmSwitch loaded from a property file may turn the wrapping off, in
 * which case the chain continues with the plain objects. The server name is handed to RequestUtils
 * rather than kept in a field of this filter.
 */
package com.huawei.springframework.security.web;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.OmSwitch;
import com.huawei.springframework.security.web.util.RequestUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安全设置过滤器。
 *
 */
public class SecureHttpFilter implements Filter {
    /**
     * 缺省会话最大失效间隔的参数键。
     */
    protected static final String MAXSESSIONINACTIVEINTERVAL_FILTER_CONFIG =
            "max_session_inactive_interval";

    /**
     * 缺省是否进行URL归一化参数键。
     */
    protected static final String NORMALIZEURL_FILTER_CONFIG = "normalize_url";

    /**
     * 域名白名单的参数键
     */
    protected static final String WHITEDOMAINLIST_FILTER_CONFIG = "white_domain_list";

    /**
     * 请求的目的服务器名称的参数键。
     */
    protected static final String SERVER_NAME = "server_name";

    private static final Logger LOG = LoggerFactory.getLogger(SecureHttpFilter.class);

    /**
     * Separator inside the white_domain_list parameter, so "a\\.com;b\\.com" yields two patterns.
     */
    private static final String DOMAIN_SPIT = ";";

    /**
     * Path passed to OmSwitch.updateSwitch. It stays empty when the filter is built through a
     * constructor instead of init.
     */
    private String omPropertyFilePath = "";

    private SecureHttpConfiguration config = null;

    /**
     * While this is null, skipFilter never bypasses the wrappers. The constructors leave it null
     * unless initOmFunction is called.
     */
    private OmSwitch instance;

    /**
     * 构造器，必须调用init方法之后才能使用。
     */
    public SecureHttpFilter() {
    }

    /**
     * 构造器。
     *
     * @param config 相关配置。
     */
    public SecureHttpFilter(SecureHttpConfiguration config) {
        // Delegates with a null server name.
        this(config, null);
    }

    /**
     * 构造器。
     *
     * @param config 相关配置。
     * @param serverName 目标服务器名称信息。
     */
    public SecureHttpFilter(SecureHttpConfiguration config, String serverName) {
        if (config == null) {
            throw new IllegalArgumentException(
                    "The SecureHttpConfiguration is null for constructing SecureHttpFilter.");
        }
        this.config = config;
        // doFilter later reads this back through RequestUtils.getServerName(request) for the
        // redirect host check.
        RequestUtils.setServerName(serverName);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {

        // When skipFilter returns true it has already passed the request down the chain, so
        // returning here keeps the chain from running twice.
        if (skipFilter(servletRequest, servletResponse, chain)) {
            return;
        }

        HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);
        // Both wrappers share this filter's config. The response also gets the server name, so
        // redirects to that host pass without a whitelist match.
        chain.doFilter(new SecureHttpRequest(request, config),
                new SecureHttpResponse(response, RequestUtils.getServerName(request), config));
    }

    private boolean skipFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
      throws IOException, ServletException {
        if (instance != null) {
            // When dynamicSwitch is true, the property file is reloaded on every request, and the
            // check below reads the refreshed instance.
            String dynamicSwitch = instance.getProperty("dynamicSwitch");
            if("true".equalsIgnoreCase(dynamicSwitch)){
                initOmFunction();
            }
            String closeSwitch = instance.getProperty("SecureHttpFilter");
            // Only OFF, ignoring case, disables the wrappers. Any other value, or a missing
            // property, keeps them active.
            if ("OFF".equalsIgnoreCase(closeSwitch)) {
                LOG.warn("[WSF-SecureHttpFilter] OM Scenario SecureHttpFilter is skipping.");
                chain.doFilter(servletRequest, servletResponse);
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化过滤器参数。
     * @param filterConfig 过滤器参数。
     * @throws ServletException 抛出异常。
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        // 获取最大会话失效间隔。
        String maxSessionConf = filterConfig.getInitParameter(MAXSESSIONINACTIVEINTERVAL_FILTER_CONFIG);
        // The OM switch is loaded before the other parameters are parsed. This value is null if
        // the parameter is absent.
        omPropertyFilePath = filterConfig.getInitParameter("propertyFilePath");
        initOmFunction();
        // The default of 1800 applies when the parameter is missing, blank or not an integer. A
        // parsed value of zero or less passes here, but makes the SecureHttpConfiguration
        // constructor throw IllegalArgumentException.
        int maxSessionInactiveInterval = 1800;

        if (EmptyUtils.hasText(maxSessionConf)) {
            try {
                maxSessionInactiveInterval = Integer.parseInt(maxSessionConf);
            } catch (NumberFormatException ex) {
                LOG.info("[WSF-Core] The parameter maxSessionInactiveInterval config error, "
                        + "use the default value: {}.", maxSessionInactiveInterval);
            }
        }

        // 获取重定向时是否进行URL归一化。
        boolean normalizeUrl = true;

        String normalizeUrlConf = filterConfig.getInitParameter(NORMALIZEURL_FILTER_CONFIG);
        // Normalization stays on unless the value is false, ignoring case. A missing or misspelled
        // value keeps it on.
        if ("false".equalsIgnoreCase(normalizeUrlConf)) {
            normalizeUrl = false;
        }

        // 获取重定向时的域名白名单配置。
        List<String> whiteDomainList = new ArrayList<>();

        String whiteDomainListConf = filterConfig.getInitParameter(WHITEDOMAINLIST_FILTER_CONFIG);

        if (EmptyUtils.hasText(whiteDomainListConf)) {
            // Splitting "a\\.com;;b\\.com" gives three pieces. The empty middle piece fails
            // hasText and is dropped. Kept entries are not trimmed.
            String [] whitelist = whiteDomainListConf.split(DOMAIN_SPIT);

            for (String value : whitelist) {
                if (EmptyUtils.hasText(value)) {
                    whiteDomainList.add(value);
                }
            }
        }
        // A missing server_name parameter passes null to RequestUtils.
        RequestUtils.setServerName(filterConfig.getInitParameter(SERVER_NAME));
        // Replaces any config set by a constructor. An empty whitelist leaves the configuration's
        // pattern list null.
        config = new SecureHttpConfiguration(maxSessionInactiveInterval, normalizeUrl, whiteDomainList);
    }

    /**
     * Changes the server name held by RequestUtils, which affects the redirect host check for
     * later requests.
     */
    public void setServerName(String serverName) {
        RequestUtils.setServerName(serverName);
    }

    public void initOmFunction() {
        // Called from init and, when dynamicSwitch is true, from every request. It replaces the
        // switch with a fresh result for the current path.
        instance = OmSwitch.updateSwitch(omPropertyFilePath);
    }

    @Override
    public void destroy() {

    }
}
