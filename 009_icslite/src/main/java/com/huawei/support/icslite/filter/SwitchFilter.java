package com.huawei.support.icslite.filter;

import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.support.icscbb.util.string.StringUtils;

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
 * Switch filter.
 *
 */
public abstract class SwitchFilter implements Filter {
    /**
     * Init parameter holding a comma-separated URI list in which "*" is a wildcard.
     */
    private static final String PROCESSED_URL_LIST_KEY = "processed_url_list";

    private static final String COMMA = ",";

    private static final String STAR_SOURCE_CHAR = "\\*";

    private static final String STAR_TARGET_CHAR = ".*";

    /**
     * Empty until init runs, so no URI matches before then.
     */
    private Map<String, Pattern> includeAjaxPatterns = new HashMap<>();

    /**
     * Describe the initialization parameters of Filter.
     *
     * @param filterConfig Describe the initialization parameters of Filter.
     */
    @Override
    public void init(FilterConfig filterConfig) {
        this.includeAjaxPatterns = getFilterInitParam(filterConfig, PROCESSED_URL_LIST_KEY);
    }

    /**
     * According to the closing status, forward the request to the processing module.
     *
     * @param request  request
     * @param response response
     * @param chain Filter chain.
     * @throws IOException An exception that occurs when an input or output error occurs.
     * @throws ServletException The function is implemented internally in the filter for forwarding
     *         HTTP requests or redirecting requests.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws
        IOException, ServletException {
        // A non-HTTP request or response makes these casts throw ClassCastException.
        final HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        final HttpServletResponse httpServletResponse = (HttpServletResponse) response;
        final String requestUri = HttpSecurityUtils.getRequestUriBySecurityMethod(httpServletRequest);

        // A match means the URI is in the configured list. Only listed URIs consult isNotNext; all
        // others go straight down the chain.
        if (isExcluded(this.includeAjaxPatterns, requestUri)) {
            // If true, the subclass writes the response and the chain stops. If false,
            // filterNextHandler runs before the rest of the chain, so anything it sets on the
            // response comes ahead of downstream output.
            if (isNotNext()) {
                filterNotNextHandler(httpServletResponse);
                return;
            } else {
                filterNextHandler(httpServletResponse);
            }

        }

        chain.doFilter(httpServletRequest, httpServletResponse);
    }

    /**
     * Responsible for processing the next function of the filter.
     *
     * @return get is not next from config extension.
     */
    public abstract boolean isNotNext();

    /**
     * Response filter not to the next filter.
     *
     * @param httpServletResponse response http servlet..
     */
    public abstract void filterNotNextHandler(HttpServletResponse httpServletResponse);

    /**
     * Response filter to the next filter.
     *
     * @param httpServletResponse response http servlet..
     */
    public abstract void filterNextHandler(HttpServletResponse httpServletResponse);

    private Map<String, Pattern> getFilterInitParam(FilterConfig filterConfig, String initParamName) {
        final Map<String, Pattern> patternMap = new HashMap<>();
        final String includes = filterConfig.getInitParameter(initParamName);
        if (StringUtils.isNotBlank(includes)) {
            for (String pattern : includes.split(COMMA)) {
                // Entries are not trimmed, other regex characters stay live, and duplicate entries
                // collapse into one key.
                patternMap.put(pattern, Pattern.compile(pattern.replaceAll(STAR_SOURCE_CHAR, STAR_TARGET_CHAR)));
            }
        }
        return patternMap;
    }

    private boolean isExcluded(Map<String, Pattern> initParamList, String source) {
        return initParamList
            .values()
            .stream()
            .anyMatch(pattern -> pattern.matcher(source).matches());
    }
}
