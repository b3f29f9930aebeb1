/*
 * Servlet filter that writes response headers configured as init parameters and wraps the response
 * so that configured names are not duplicated further down the chain. init reads every init
 * parameter except the two control keys into a map from header name to values. doFilter writes
 * those headers before passing the request on. An OM switch loaded from a property file can reload
 * itself or turn the filter off for a request. init must run before doFilter, since the header map
 * is created there.
 */
package com.huawei.springframework.security.header.writer;

import com.huawei.springframework.security.header.readers.OverrideAddHeaderResponseWrapper;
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderWriterFilter implements Filter {
    private static final Logger LOG = LoggerFactory.getLogger(HeaderWriterFilter.class);

    private static final String HEADER_VALUE_SPIT = "#;#";

    private static final String NO_DUPLICATE_KEY = "noDulicateResponseHeader";

    private static final String CONTENT_SECURITY_POLICY = "Content-Security-Policy";

    private String noDulicateResponseHeader;

    /**
     * Maps each header name to its values, split from the init parameter on "#;#"; it is filled
     * only by init.
     */
    private Map<String, String[]> responseHeaderMap;

    private String omPropertyFilePath = "";

    private OmSwitch instance;

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        if (skipFilter(servletRequest, servletResponse, chain)) {
            return;
        }
        HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);
        for (Map.Entry<String, String[]> entry : responseHeaderMap.entrySet()) {
            for (String value : entry.getValue()) {
                // Content-Security-Policy values are appended so that several policies can
                // coexist. Other headers use setHeader, so when a value splits into several parts
                // only the last survives; for example "a#;#b" leaves b.
                if (CONTENT_SECURITY_POLICY.equalsIgnoreCase(entry.getKey())) {
                    response.addHeader(entry.getKey(), value);
                } else {
                    response.setHeader(entry.getKey(), value);
                }
            }
        }
        // The wrapper makes later addHeader calls for the fixed security headers and the
        // no-duplicate names replace the existing value rather than append to it.
        chain.doFilter(request, new OverrideAddHeaderResponseWrapper(response, noDulicateResponseHeader));
    }

    private boolean skipFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        // When dynamicSwitch is true, the switch is reloaded from the property file on every
        // request before the HeaderWriterFilter property is read.
        if (instance != null) {
            String dynamicSwitch = instance.getProperty("dynamicSwitch");
            if ("true".equalsIgnoreCase(dynamicSwitch)) {
                initOmFunction();
            }
            String closeSwitch = instance.getProperty("HeaderWriterFilter");
            // OFF passes the request on unchanged, with no headers written and no wrapper. The
            // true result stops doFilter from calling the chain a second time.
            if ("OFF".equalsIgnoreCase(closeSwitch)) {
                LOG.warn("[WSF-HeaderWriterFilter] OM Scenario SecureUploadFilter is skipping.");
                chain.doFilter(servletRequest, servletResponse);
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        responseHeaderMap = new HashMap<>(8);
        // 加载本filter的配置文件路径
        omPropertyFilePath = config.getInitParameter("propertyFilePath");
        initOmFunction();
        for (Enumeration<String> ex = config.getInitParameterNames(); ex.hasMoreElements(); ) {
            String headerName = ex.nextElement();
            // The no-duplicate list and the property file path are control keys, not headers to
            // write.
            boolean continueHeader = NO_DUPLICATE_KEY.equals(headerName) || "propertyFilePath".equals(headerName);
            if (continueHeader) {
                continue;
            }
            String headerValue = config.getInitParameter(headerName);
            String[] headerValues = headerValue.split(HEADER_VALUE_SPIT);
            responseHeaderMap.put(headerName, headerValues);
        }
        noDulicateResponseHeader = config.getInitParameter(NO_DUPLICATE_KEY);
    }

    public void initOmFunction() {
        this.instance = OmSwitch.updateSwitch(omPropertyFilePath);
    }

    public void setNoDulicateResponseHeader(String noDuplicateResponseHeader) {
        this.noDulicateResponseHeader = noDuplicateResponseHeader;
    }
}
