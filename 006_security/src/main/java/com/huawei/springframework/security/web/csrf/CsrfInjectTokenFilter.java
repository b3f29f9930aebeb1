/*
 * Servlet filter that delivers the current CSRF token to the client, either as a script-readable
 * cookie or as a script appended to the response. After the same operations-switch check as the
 * CSRF check filter, a request passes untouched when the optional whitelist matcher rejects it. In
 * cookie mode the token from the repository shared through AntiCsrfUtils is set as a cookie unless
 * the request content type is listed. Otherwise the response is wrapped, the chain runs, and a
 * script built from a classpath template is written after the body unless the response content
 * type is listed, with Content-Length raised by the script length. init parses the lists and
 * cookie settings and must run first.
 */
package com.huawei.springframework.security.web.csrf;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.FileLoadUtil;
import com.huawei.springframework.security.web.util.OmSwitch;
import com.huawei.springframework.security.web.util.RequestUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * CSRF inject-token filter.
 */
public class CsrfInjectTokenFilter implements Filter {
    private static final Logger LOG = LoggerFactory.getLogger(CsrfInjectTokenFilter.class);

    private static final String CONTENT_TYPE_WHITE_LIST_CONFIG = "content-type-white-list";

    private static final String TEMP_FILE_NAME = "anticsrf_hwsf.temp";

    private static final String URL_PATTERN_WHITE_LIST_CONFIG = "url-pattern-white-list";

    private static final String URL_NORMALIZE_CONFIG = "url_normalize_enable";

    private static final String DOMAIN_LIST_CONFIG = "domain_list";

    private static final String VALUE_SPIT = "#;#";

    private static final String CSRF_TOKEN_COOKE = "csrfToken";

    private static final String COOKIE_TOKEN_FILTER_CONFIG = "cookie_token_switch";

    private static final String COOKIE_TOKEN_PATH = "cookie_token_path";

    private static final String COOKIE_TOKEN_MAX_AGE_FILTER_CONFIG = "cookie_token_max_age";

    /**
     * Loaded from the classpath on the first injection; volatile so other request threads see the
     * loaded value, and empty means not loaded yet.
     */
    private volatile String scriptTemplate = "";

    private boolean urlNormalizeEnable = false;

    private boolean cookieTokenSwitch = false;

    private String cookieTokenPath = "";

    /**
     * A negative max age in the servlet cookie API keeps the cookie only for the browser session;
     * -1 is also the fallback for an unparsable setting.
     */
    private Integer cookieMaxAge = -1;

    /**
     * Only the keys matter; null means nothing is listed, so contentTypeMatch always returns
     * false.
     */
    private Map<String, String> contentTypeList = null;

    /**
     * Set only by setDomains, which also forwards it to AntiCsrfUtils; init forwards its parameter
     * without storing it here.
     */
    private String domains;

    /**
     * Null means every request gets a token.
     */
    private RequestMatcher requireCsrfInjectTokenMatcher = null;

    private String omPropertyFilePath = "";

    private OmSwitch instance;

    private Map<String, Integer> cacheUrlsConf = new HashMap<>();

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {

        if (skipFilter(servletRequest, servletResponse, filterChain)) {
            return;
        }
        HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);

        // If requireCsrfInjectTokenMatcher is null, default matches any request.
        if (requireCsrfInjectTokenMatcher != null && !requireCsrfInjectTokenMatcher.matches(request)) {
            filterChain.doFilter(request, response);
            return;
        }
        if (cookieTokenSwitch) {
            // Cookie mode checks the request content type, because the cookie is added before the
            // chain produces any response.
            if (!contentTypeMatch(request.getContentType())) {
                addTokenToCookie(request, response);
            }
            filterChain.doFilter(request, response);
        } else {
            // Wrapping lets the filter learn afterwards which output channel and content length
            // the application used.
            ScripInjectResponseWrapper responseWrapper = new ScripInjectResponseWrapper(response);
            filterChain.doFilter(request, responseWrapper);
            // Stays 0 when the content type is listed, so Content-Length is passed through
            // unchanged.
            long scriptLen = 0L;
            if (!contentTypeMatch(responseWrapper.getContentType())) {
                scriptLen = writeScriptToResponse(request, response, responseWrapper);
            }
            if (responseWrapper.isSetContentLength()) {
                // For example a declared length of 1000 plus a 200-character script gives a header
                // of "1200".
                response.setHeader("Content-Length", Long.toString(responseWrapper.getContentLength() + scriptLen));
            }
        }
    }

    private void addTokenToCookie(HttpServletRequest request, HttpServletResponse response) {
        // Reads the repository that CsrfAntiFilter registered, so the cookie holds the token that
        // filter checks.
        CsrfToken token = AntiCsrfUtils.getTokenRepository().loadToken(request);
        String tokenVal;
        if (token == null) {
            LOG.error("[WSF-Core] Can't load token,session may be illegal.");
            // The cookie is still written, with an empty value.
            tokenVal = "";
        } else {
            tokenVal = token.getToken();
        }
        if (this.requireCsrfInjectTokenMatcher == null || this.requireCsrfInjectTokenMatcher.matches(request)) {
            Cookie cookie = new Cookie(CSRF_TOKEN_COOKE, tokenVal);
            cookie.setSecure(request.isSecure());
            // Not HttpOnly so page scripts can read the token and send it back; Secure follows
            // whether the request came over a secure channel.
            cookie.setHttpOnly(false);
            // A configured path wins; otherwise the context path plus "/" is used.
            if (!EmptyUtils.isEmpty(cookieTokenPath)) {
                cookie.setPath(cookieTokenPath);
            } else {
                cookie.setPath(request.getServletContext().getContextPath() + "/");
            }
            cookie.setMaxAge(cookieMaxAge);
            response.addCookie(cookie);
        }
    }

    /**
     * Returns true only after running the rest of the chain itself, so doFilter must return at
     * once.
     */
    private boolean skipFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        if (instance != null) {
            String dynamicSwitch = instance.getProperty("dynamicSwitch");
            if ("true".equalsIgnoreCase(dynamicSwitch)) {
                initOmFunction();
            }
            String closeSwitch = instance.getProperty("CsrfFilter");
            if ("OFF".equalsIgnoreCase(closeSwitch)) {
                LOG.warn("[WSF-CsrfInjectTokenFilter] OM Scenario CsrfInjectTokenFilter is skipping.");
                filterChain.doFilter(servletRequest, servletResponse);
                return true;
            }
        }
        return false;
    }

    /**
     * init om function.
     */
    public void initOmFunction() {
        instance = OmSwitch.updateSwitch(omPropertyFilePath);
    }

    @Override
    public void init(FilterConfig conf) throws ServletException {
        omPropertyFilePath = conf.getInitParameter("propertyFilePath");
        initOmFunction();

        String contentType = conf.getInitParameter(CONTENT_TYPE_WHITE_LIST_CONFIG);
        if (EmptyUtils.hasText(contentType)) {
            // Values are separated by "#;#", so "application/json#;#text/plain" gives two keys;
            // blank entries are dropped.
            String[] cts = contentType.split(VALUE_SPIT);
            this.contentTypeList = new HashMap<>(cts.length);
            for (String ct : cts) {
                if (EmptyUtils.hasText(ct)) {
                    contentTypeList.put(ct, "");
                }
            }
        }

        String cookieSwitch = conf.getInitParameter(COOKIE_TOKEN_FILTER_CONFIG);
        // Trimmed and lower-cased first, so " TRUE " also enables cookie mode.
        if (null != cookieSwitch && "true".equals(cookieSwitch.trim().toLowerCase(Locale.ENGLISH))) {
            this.cookieTokenSwitch = true;
        }

        String cookiePath = conf.getInitParameter(COOKIE_TOKEN_PATH);
        if (!EmptyUtils.isEmpty(cookiePath)) {
            cookieTokenPath = cookiePath;
        }

        String cookieMaxAgeConfig = conf.getInitParameter(COOKIE_TOKEN_MAX_AGE_FILTER_CONFIG);
        if (null != cookieMaxAgeConfig) {
            try {
                // A non-numeric value is logged and falls back to -1.
                cookieMaxAge = Integer.parseInt(cookieMaxAgeConfig);
            } catch (NumberFormatException e) {
                LOG.warn("[WSF-Core] The cookie MaxAge may be illegal.");
                cookieMaxAge = -1;
            }
        }

        String urlNormalizeConfig = conf.getInitParameter(URL_NORMALIZE_CONFIG);
        this.urlNormalizeEnable = EmptyUtils.isTure(urlNormalizeConfig);

        String domainString = conf.getInitParameter(DOMAIN_LIST_CONFIG);
        // Forwarded even when null.
        AntiCsrfUtils.setDomains(domainString);

        String urlPatterns = conf.getInitParameter(URL_PATTERN_WHITE_LIST_CONFIG);
        // Without a whitelist the method returns here, leaving the matcher null and skipping the
        // cache config, so every other setting must be read above this point.
        if (EmptyUtils.isEmpty(urlPatterns)) {
            return;
        }
        String[] urls = urlPatterns.split(VALUE_SPIT);
        Map<String, String> urlWhiteListMap = AntiCsrfUtils.parseWhiteList(urls);
        FileLoadUtil.initCacheUrlsConfig(conf, cacheUrlsConf);
        this.requireCsrfInjectTokenMatcher = new CsrfPathRequestMatcher(urlWhiteListMap,
                urlNormalizeEnable,
                cacheUrlsConf);
    }

    public Map<String, String> getContentTypeList() {
        return contentTypeList;
    }

    public void setContentTypeList(Map<String, String> contentTypeList) {
        this.contentTypeList = contentTypeList;
    }

    public RequestMatcher getRequireCsrfInjectTokenMatcher() {
        return requireCsrfInjectTokenMatcher;
    }

    public void setRequireCsrfInjectTokenMatcher(RequestMatcher requireCsrfInjectTokenMatcher) {
        this.requireCsrfInjectTokenMatcher = requireCsrfInjectTokenMatcher;
    }

    public String getDomains() {
        return domains;
    }

    public void setDomains(String domains) {
        this.domains = domains;
        AntiCsrfUtils.setDomains(this.domains);
    }

    private long writeScriptToResponse(HttpServletRequest request, HttpServletResponse response,
                                       ScripInjectResponseWrapper responseWrapper)
            throws IOException {
        if (this.scriptTemplate.length() == 0) {
            scriptTemplate = FileLoadUtil.loadFileFromClassPath(TEMP_FILE_NAME);
        }
        // AntiCsrfUtils fills the template for this request, and the result is wrapped in script
        // tags.
        String script = "<script>" + AntiCsrfUtils.generateAntiCsrfScript(request, scriptTemplate) + "</script>";
        long scriptLen = script.length();
        // check whether the writer was used to write to the response
        if (responseWrapper.isUseWriter()) {
            // The script goes through the same channel the application used, because the servlet
            // API does not allow a response to use both getWriter and getOutputStream.
            responseWrapper.getWriter().write(script);
        } else {
            // Falls back to UTF-8 only when the response reports no character encoding.
            String encoding = "UTF-8";
            if (null != response.getCharacterEncoding()) {
                encoding = response.getCharacterEncoding();
            }
            responseWrapper.getOutputStream().write(script.getBytes(encoding));
        }
        return scriptLen;
    }

    private boolean contentTypeMatch(String contentType) {
        boolean match = false;
        if (contentType != null) {
            // Parameters after ";" are dropped, so "text/html; charset=UTF-8" is looked up as
            // "text/html", an exact, case-sensitive key match.
            String[] contentTypes = contentType.split(";");
            if (null != contentTypeList && contentTypeList.containsKey(contentTypes[0].trim())) {
                match = true;
            }
        }
        return match;
    }

}
