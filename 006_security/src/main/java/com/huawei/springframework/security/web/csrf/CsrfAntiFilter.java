/*
 * Servlet filter that enforces CSRF protection on requests whose HTTP method or path requires it.
 * Each request first consults the optional operations switch, which can reload itself or bypass
 * the filter entirely. Otherwise a session token and a separate once-token are loaded, and each is
 * generated and saved if absent, and the session token is exposed as request attributes. Requests
 * the matcher excludes then pass; the rest must carry the session token in a header or parameter,
 * or, when once-tokens are enabled, the current once-token, which is then rotated. init can
 * replace the matcher, repositories and handler from filter parameters, so those settings apply
 * only after init runs.
 */
package com.huawei.springframework.security.web.csrf;

import com.huawei.springframework.security.web.access.DefaultAccessDeniedHandlerImpl;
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
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.InvalidCsrfTokenException;
import org.springframework.security.web.csrf.MissingCsrfTokenException;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * This CsrfFilter can resolve the CSRF attack for post and other none-guarded HTTP method.
 */
public class CsrfAntiFilter implements Filter {
    private static final String ACCESS_DENIED_HANDLER = "access_denied_handler";

    private static final Logger LOG = LoggerFactory.getLogger(CsrfAntiFilter.class);

    private static final String CSRF_TOKEN_REPOSITORY_CONFIG = "csrf_token_repository";

    private static final String ONCE_CSRF_TOKEN_COOKE = "OnceCsrfToken";

    private static final String ONCE_CSRF_TOKEN_REPOSITORY_CONFIG = "once_csrf_token_repository";

    private static final String ONCE_TOKEN_FILTER_CONFIG = "once_token_enable";

    private static final String WHITELIST_FILTER_CONFIG = "csrf_white_list";

    private static final String URL_NORMALIZE_CONFIG = "url_normalize_enable";

    private static final String WHITELIST_SPLIT = ";";

    /**
     * Receives rejected requests; init can replace it by class name, and the setter ignores null.
     */
    private AccessDeniedHandler accessDeniedHandler = new DefaultAccessDeniedHandlerImpl();

    /**
     * Off by default; when true, requests may pass with the once-token, and generateOnceToken also
     * sends each new once-token as a cookie.
     */
    private boolean oncetokenEnable = false;

    /**
     * Only consulted when init builds the whitelist path matcher.
     */
    private boolean urlNormalizeEnable = false;

    private CsrfTokenRepository onceTokenRepository;

    /**
     * Decides which requests must present a token; starts as the method-based matcher and is
     * replaced in init only when a whitelist parameter is given.
     */
    private RequestMatcher requireCsrfProtectionMatcher;

    private CsrfTokenRepository tokenRepository;

    private String omPropertyFilePath = "";

    /**
     * Set by initOmFunction; while it is null, skipFilter never bypasses the check.
     */
    private OmSwitch instance;

    /**
     * Filled from the filter config in init and handed to the path matcher.
     */
    private Map<String, Integer> cacheUrlsConf = new HashMap<>();

    /**
     * default constructor without any arguments.
     */
    public CsrfAntiFilter() {
        this(new HttpSessionCsrfTokenRepository());
    }

    /**
     * the constructor with a CsrfTokenRepository to save tokens.
     *
     * @param csrfTokenRepository token repository
     */
    public CsrfAntiFilter(CsrfTokenRepository csrfTokenRepository) {
        this(csrfTokenRepository, null);
    }

    /**
     * the constructor with a CsrfTokenRepository and the once-token.
     *
     * @param csrfTokenRepository token repository
     * @param onceCsrfTokenRep    token for once request
     */
    public CsrfAntiFilter(CsrfTokenRepository csrfTokenRepository, CsrfTokenRepository onceCsrfTokenRep) {
        // The matcher is set here so a filter built in code enforces the method rule even before
        // init.
        this.requireCsrfProtectionMatcher = new DefaultRequiresCsrfRequestMatcher();
        if (null != csrfTokenRepository) {
            this.tokenRepository = csrfTokenRepository;
        } else {
            this.tokenRepository = new HttpSessionCsrfTokenRepository();
        }
        // Registers the repository in AntiCsrfUtils, which CsrfInjectTokenFilter reads when it
        // puts the token in a cookie, so both filters see the same token.
        AntiCsrfUtils.setTokenRepository(this.tokenRepository);
        if (null != onceCsrfTokenRep) {
            this.onceTokenRepository = onceCsrfTokenRep;
        } else {
            HttpSessionCsrfTokenRepository httpTokenRepository = new HttpSessionCsrfTokenRepository();
            // Appending ".ONCE_CSRF_TOKEN" to the repository class name gives the once-token its
            // own attribute name, keeping it apart from the session token held by the other
            // repository instance.
            String attributeName = HttpSessionCsrfTokenRepository.class.getName().concat(".ONCE_CSRF_TOKEN");
            httpTokenRepository.setSessionAttributeName(attributeName);
            httpTokenRepository.setSaveOnceToken(true);
            this.onceTokenRepository = httpTokenRepository;
        }
    }

    /**
     * init om function.
     */
    public void initOmFunction() {
        // Called from init and, when dynamicSwitch is true, from every skipFilter call, so the
        // switch file is re-read per request.
        instance = OmSwitch.updateSwitch(omPropertyFilePath);
    }

    /**
     * Checks the request token against the session token, or against the once-token
     * when enabled; a matched once-token is replaced by a newly generated one.
     *
     * @param servletRequest  servletRequest
     * @param servletResponse servletResponse
     * @param chain           FilterChain
     * @throws IOException      IOException
     * @throws ServletException exception
     */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        if (skipFilter(servletRequest, servletResponse, chain)) {
            return;
        }
        HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);
        // Both tokens are loaded and created before the matcher runs, so even a GET request leaves
        // the session with tokens the client can later send back.
        CsrfToken sessionCsrfToken = tokenRepository.loadToken(request);
        CsrfToken onceCsrfToken = onceTokenRepository.loadToken(request);
        // True when either token had to be created; dealHandler uses it to choose the
        // missing-token exception over the invalid-token one.
        boolean missToken = false;
        if (null == sessionCsrfToken) {
            missToken = true;
            sessionCsrfToken = tokenRepository.generateToken(request);
            tokenRepository.saveToken(sessionCsrfToken, request, response);
        }

        if (null == onceCsrfToken) {
            missToken = true;
            onceCsrfToken = generateOnceToken(request, response);
        }
        // Stored under both the CsrfToken class name and the token's parameter name so later code
        // can look it up by either key.
        request.setAttribute(CsrfToken.class.getName(), sessionCsrfToken);
        request.setAttribute(sessionCsrfToken.getParameterName(), sessionCsrfToken);
        if (!this.requireCsrfProtectionMatcher.matches(request)) {
            chain.doFilter(request, response);
            return;
        }
        // The header wins; the parameter is read only when the header is absent, so a wrong header
        // plus a correct parameter is still rejected.
        String requestToken = request.getHeader(sessionCsrfToken.getHeaderName());
        if (requestToken == null) {
            requestToken = request.getParameter(sessionCsrfToken.getParameterName());
        }
        // A null requestToken makes equals return false, so a request without any token falls
        // through to the once-token check or rejection.
        if (sessionCsrfToken.getToken().equals(requestToken)) {
            chain.doFilter(request, response);
            return;
        }
        // The once-token is compared ignoring case and only when enabled; on a match a new
        // once-token is generated and saved before the chain continues, replacing the matched
        // value.
        if (oncetokenEnable && onceCsrfToken.getToken().equalsIgnoreCase(requestToken)) {
            generateOnceToken(request, response);
            chain.doFilter(request, response);
        } else {
            dealHandler(request, response, sessionCsrfToken, missToken, requestToken);
        }
    }

    /**
     * Returns true only after it has already run the rest of the chain, so the caller must return
     * without calling the chain again.
     */
    private boolean skipFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        if (instance != null) {
            String dynamicSwitch = instance.getProperty("dynamicSwitch");
            // The reload happens before CsrfFilter is read, so a newly written OFF value takes
            // effect on the same request.
            if ("true".equalsIgnoreCase(dynamicSwitch)) {
                initOmFunction();
            }
            String closeSwitch = instance.getProperty("CsrfFilter");
            if ("OFF".equalsIgnoreCase(closeSwitch)) {
                LOG.warn("[WSF-CsrfFilter] OM Scenario CsrfAntiFilter is skipping.");
                chain.doFilter(servletRequest, servletResponse);
                return true;
            }
        }
        return false;
    }

    private void dealHandler(HttpServletRequest request, HttpServletResponse response, CsrfToken sessionCsrfToken,
            boolean missToken, String requestToken) throws IOException, ServletException {
        // When either token was just created the client could not have known it, so the failure is
        // reported as missing even if the request carried some token.
        if (missToken) {
            this.accessDeniedHandler.handle(request, response, new MissingCsrfTokenException(requestToken));
        } else {
            this.accessDeniedHandler.handle(request, response,
                    new InvalidCsrfTokenException(sessionCsrfToken, requestToken));
        }
    }

    /**
     * Always saves the new token; the cookie is added only when once-tokens are enabled, with the
     * context path plus "/" as its path, e.g. "/app/".
     */
    private CsrfToken generateOnceToken(HttpServletRequest request, HttpServletResponse response) {
        CsrfToken token = onceTokenRepository.generateToken(request);
        onceTokenRepository.saveToken(token, request, response);
        if (oncetokenEnable) {
            Cookie cookie = new Cookie(ONCE_CSRF_TOKEN_COOKE, token.getToken());
            cookie.setPath(request.getServletContext().getContextPath() + "/");
            response.addCookie(cookie);
        }
        return token;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void init(FilterConfig conf) throws ServletException {
        // The property path is read before initOmFunction, which needs it.
        omPropertyFilePath = conf.getInitParameter("propertyFilePath");
        initOmFunction();
        // init random generator
        String randomGenerator = conf.getInitParameter("randomGenerator");
        // The parameter value is passed unchanged, including null when it is not configured.
        TokenSecureRandom.initInstance(randomGenerator);

        String onceTokenConfig = conf.getInitParameter(ONCE_TOKEN_FILTER_CONFIG);
        String urlNormalizeConfig = conf.getInitParameter(URL_NORMALIZE_CONFIG);
        oncetokenEnable = EmptyUtils.isTure(onceTokenConfig);
        urlNormalizeEnable = EmptyUtils.isTure(urlNormalizeConfig);
        // Loaded before the whitelist matcher is built because the matcher receives this map.
        FileLoadUtil.initCacheUrlsConfig(conf, cacheUrlsConf);
        String whiteListString = conf.getInitParameter(WHITELIST_FILTER_CONFIG);
        if (whiteListString != null) {
            // Entries are split on ";", so "/a;/b" yields two patterns; without this parameter the
            // method-based matcher stays in place.
            String[] urlPatterns = whiteListString.split(WHITELIST_SPLIT);
            Map<String, String> whiteList = AntiCsrfUtils.parseWhiteList(urlPatterns);
            this.requireCsrfProtectionMatcher = new CsrfPathRequestMatcher(whiteList,
                    urlNormalizeEnable,
                    cacheUrlsConf);
        }

        String tokenRepositoryClass = conf.getInitParameter(CSRF_TOKEN_REPOSITORY_CONFIG);
        if (EmptyUtils.hasText(tokenRepositoryClass)) {
            // Replacing the repository here also re-registers it in AntiCsrfUtils, keeping the
            // shared reference equal to the one this filter checks against.
            tokenRepository = createCsrfTokenRepository(tokenRepositoryClass);
            LOG.info("[WSF-Core] The token repository is defined by user.");
            AntiCsrfUtils.setTokenRepository(tokenRepository);
        }

        String onceTokenRepositoryClass = conf.getInitParameter(ONCE_CSRF_TOKEN_REPOSITORY_CONFIG);
        if (EmptyUtils.hasText(onceTokenRepositoryClass)) {
            this.onceTokenRepository = createCsrfTokenRepository(onceTokenRepositoryClass);
        }

        String handler = conf.getInitParameter(ACCESS_DENIED_HANDLER);
        if (EmptyUtils.hasText(handler)) {
            this.accessDeniedHandler = createAccessDeniedHandler(handler);
        }
    }

    /**
     * The named class needs an accessible no-argument constructor and must implement
     * AccessDeniedHandler; any failure becomes a ServletException, which aborts init.
     */
    private AccessDeniedHandler createAccessDeniedHandler(String handler) throws ServletException {
        try {
            Object handlerInstance = Class.forName(handler).newInstance();
            if (!(handlerInstance instanceof AccessDeniedHandler)) {
                throw new ServletException("Reflect access denied handler failed.");
            }
            return (AccessDeniedHandler) handlerInstance;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            throw new ServletException("Reflect access denied handler failed! " + ex.getMessage(), ex);
        }
    }

    /**
     * Same reflective rules as the handler: no-argument constructor, must implement
     * CsrfTokenRepository, failures become ServletException.
     */
    private CsrfTokenRepository createCsrfTokenRepository(String csrfTokenRepository) throws ServletException {
        try {
            Object repositoryInstance = Class.forName(csrfTokenRepository).newInstance();
            if (!(repositoryInstance instanceof CsrfTokenRepository)) {
                throw new ServletException("Reflect token repository failed.");
            }
            return (CsrfTokenRepository) repositoryInstance;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            throw new ServletException("Reflect token repository failed! " + ex.getMessage(), ex);
        }
    }

    /**
     * A null handler is ignored and the current one is kept.
     */
    public void setAccessDeniedHandler(AccessDeniedHandler handler) {
        if (null != handler) {
            this.accessDeniedHandler = handler;
        }
    }

    public void setOncetokenEnable(boolean oncetokenEnable) {
        this.oncetokenEnable = oncetokenEnable;
    }

    /**
     * A null matcher is ignored and the current one is kept.
     */
    public void setRequireCsrfProtectionMatcher(RequestMatcher csrfProtectionMatcher) {
        if (null != csrfProtectionMatcher) {
            this.requireCsrfProtectionMatcher = csrfProtectionMatcher;
        }
    }

    // by default, the safe methods GET, HEAD, TRACE and OPTIONS skip the CSRF check
    private static final class DefaultRequiresCsrfRequestMatcher implements RequestMatcher {
        /**
         * Anchored and case-sensitive, so only these exact upper-case names skip the check; "get"
         * in lower case would still require a token.
         */
        private Pattern notRequiresProtectionMethods = Pattern.compile("^(GET|HEAD|TRACE|OPTIONS)$");

        @Override
        public boolean matches(HttpServletRequest req) {
            return !notRequiresProtectionMethods.matcher(req.getMethod()).matches();
        }
    }

}
