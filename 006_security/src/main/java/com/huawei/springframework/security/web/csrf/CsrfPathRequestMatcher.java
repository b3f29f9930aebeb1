/*
 * Decides per request whether a CSRF check is required, returning true to check and false to skip.
 * Exemptions are pairs of an Ant path pattern and a regular expression over HTTP method names. A
 * request is exempt when the first path pattern matching its normalized servlet path also has a
 * method regex that matches its method. Each decision is cached under the normalized path as a map
 * from method to result, so later requests with the same path and method skip the pattern scan.
 */
package com.huawei.springframework.security.web.csrf;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.AntPathMatcher;

/**
 * 对请求路径进行判断， 判断请求是否需要做CSRF过滤
 */
public class CsrfPathRequestMatcher implements RequestMatcher {
    private static final Logger LOG = LoggerFactory.getLogger(CsrfPathRequestMatcher.class);

    /**
     * Insertion order is kept so that, when several path patterns match a request, the one
     * configured first decides.
     */
    private Map<String, Pattern> cachedUrlPatterns = new LinkedHashMap<>();
    /**
     * This default is replaced during construction by initCacheUrls, which applies the
     * cacheUrlsConf settings.
     */
    private Cache<String, Map<String, Boolean>> cachedUrls = new Cache<>(100, 10, 10240);
    private final ReentrantLock lock = new ReentrantLock();
    private final ReentrantLock patternLock = new ReentrantLock();
    private final ReentrantLock whiteUrlLock = new ReentrantLock();

    private AntPathMatcher pathMatcher = new AntPathMatcher();
    /**
     * Passed to path normalization in matches, so the cache key and the pattern matching use the
     * same form of the path.
     */
    private boolean urlNormalizeEnable = false;

    /**
     * 缓存配置
     */
    private Map<String, Integer> cacheUrlsConf = new HashMap<>();

    public CsrfPathRequestMatcher(Map<String, String> notCheckCsrfList) {
        constructCsrfPathMatcher(notCheckCsrfList);
    }

    public CsrfPathRequestMatcher(Map<String, String> notCheckCsrfList, boolean urlNormalizeEnable) {
        this.urlNormalizeEnable = urlNormalizeEnable;
        constructCsrfPathMatcher(notCheckCsrfList);
    }

    public CsrfPathRequestMatcher(Map<String, String> notCheckCsrfList, boolean urlNormalizeEnable,
        Map<String, Integer> cacheUrlsConf) {
        this.urlNormalizeEnable = urlNormalizeEnable;
        this.cacheUrlsConf = cacheUrlsConf;
        constructCsrfPathMatcher(notCheckCsrfList);
    }

    private void initCacheUrls() {
        int initialSize = cacheUrlsConf.getOrDefault("initialSize", 100);
        int maxMemorySize = cacheUrlsConf.getOrDefault("maxMemorySize", 10);
        int maxPerObjectSize = cacheUrlsConf.getOrDefault("maxPerObjectSize", 10 * 1024);

        // Zero or negative settings fall back to the defaults, e.g. an initialSize of -5 becomes
        // 100.
        initialSize = initialSize <= 0 ? 100: initialSize;
        maxMemorySize = maxMemorySize <= 0 ? 10 : maxMemorySize;
        maxPerObjectSize = maxPerObjectSize <= 0 ? 10 * 1024 : maxPerObjectSize;

        cachedUrls = new Cache<>(initialSize, maxMemorySize, maxPerObjectSize);
    }

    private void constructCsrfPathMatcher(Map<String, String> notCheckCsrfList) {
        initCacheUrls();
        // The check runs after the cache is built, and a null list aborts construction with
        // IllegalArgumentException.
        if (notCheckCsrfList == null) {
            throw new IllegalArgumentException("The CSRF not check list is null.");
        }
        for (Map.Entry<String, String> key : notCheckCsrfList.entrySet()) {
            patternLock.lock();
            try {
                // Method regexes compile case-insensitively, so a value of get|head also matches
                // GET.
                cachedUrlPatterns.put(key.getKey(), Pattern.compile(key.getValue(), Pattern.CASE_INSENSITIVE));
            } finally {
                patternLock.unlock();
            }
        }
        // With trimming off, whitespace around path segments stays significant when Ant patterns
        // are matched.
        pathMatcher.setTrimTokens(false);
    }

    /**
     * 添加白名单url
     *
     * @param url 添加白名单url更改到缓存中
     */
    public void addWhiteUrl(final String url, final String method) {
        whiteUrlLock.lock();
        try {
            // Added patterns join the end of the scan order, and the method regex here is compiled
            // case-sensitively, unlike constructor entries.
            cachedUrlPatterns.put(url, Pattern.compile(method));
        } finally {
            whiteUrlLock.unlock();
        }
    }

    /**
     * isCachedMatchs 缓存中是否含有该请求的url和method
     *
     * @param request HttpServletRequest
     * @return boolean
     */
    public boolean isCachedMatchs(HttpServletRequest request) {
        String excludeContextPath = RequestUtils.getNormalizeRequestServletURI(request);
        // True only when both the path entry and a result for this request's method are already
        // cached.
        return cachedUrls.get(excludeContextPath) != null
                && cachedUrls.get(excludeContextPath).get(request.getMethod()) != null;
    }

    /**
     * 判断该请求是否需要做CSRF校验，结果按url和method缓存
     *
     * @param request HttpServletRequest
     * @return 是否需要校验
     */
    @Override
    public boolean matches(HttpServletRequest request) {
        // With no exemptions configured, every request is checked.
        if (EmptyUtils.isEmpty(cachedUrlPatterns)) {
            return true;
        }

        String excludeContextPath = RequestUtils.getNormalizeRequestServletURI(request, urlNormalizeEnable);
        Map<String, Boolean> csrfMap = cachedUrls.get(excludeContextPath);

        Boolean isCsrf = null;
        // The assignment inside the condition reads the cached result when the path entry exists;
        // a null from either lookup triggers a fresh scan.
        if (csrfMap == null || (isCsrf = csrfMap.get(request.getMethod())) == null
        ) {
            for (Map.Entry<String, Pattern> entry: cachedUrlPatterns.entrySet()) {
                if (pathMatcher.match(entry.getKey(),
                    RequestUtils.getNormalizeRequestServletURI(request, urlNormalizeEnable))) {
                    isCsrf = !entry.getValue().matcher(request.getMethod()).matches();
                    break;
                }
            }
            // When no path pattern matches, the request is checked.
            isCsrf = isCsrf == null ? true : isCsrf;

            lock.lock();
            try {
                if (csrfMap == null) {
                    // A concurrent map is used because other threads read method entries through
                    // the cache without taking the lock.
                    csrfMap = new ConcurrentHashMap<>(10);
                }
                csrfMap.put(request.getMethod(), isCsrf);
                try {
                    cachedUrls.put(excludeContextPath, csrfMap);
                } catch (Cache.OutOfLimitException exception) {
                    LOG.error(
                        "[WSF-Cache] Failed to store request match result. {}", exception.getMessage());
                }
            } finally {
                lock.unlock();
            }
        }

        return isCsrf;
    }
}
