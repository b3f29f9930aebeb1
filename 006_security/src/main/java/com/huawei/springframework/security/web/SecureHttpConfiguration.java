/*
 * Holds the settings that SecureHttpRequest and SecureHttpResponse read. These are a positive cap
 * on session inactivity, a flag for URL normalization and a list of compiled redirect-domain
 * patterns.
 */
package com.huawei.springframework.security.web;

import com.huawei.springframework.security.web.util.EmptyUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class SecureHttpConfiguration {

    /**
     * Stays null when EmptyUtils reports the given list as empty. SecureHttpResponse checks for
     * null before matching against it.
     */
    private List<Pattern> domainWhiteList = null;

    private int maxSessionInactiveInterval;

    private boolean normalizeUrl;

    /**
     * @param max_session_inactive_interval 会话最大失效间隔。
     * @param normalize_url 是否进行URL归一化。
     * @param whiteDomainList 域名白名单配置。
     */
    public SecureHttpConfiguration(int max_session_inactive_interval, boolean normalize_url,
                                   List<String> whiteDomainList) {
        this.normalizeUrl = normalize_url;

        // Zero and negative intervals are rejected, so the cap SecureHttpRequest applies to
        // sessions is at least one.
        if (max_session_inactive_interval <= 0) {
            throw new IllegalArgumentException(
                "The parameter max_session_inactive_interval must larger than zero.");
        }

        maxSessionInactiveInterval = max_session_inactive_interval;

        if (!EmptyUtils.isEmpty(whiteDomainList)) {
            domainWhiteList = new LinkedList<>();
            for (String whiteDomain : whiteDomainList) {
                // Each entry is compiled once here as a regular expression. An invalid expression
                // makes Pattern.compile throw PatternSyntaxException out of the constructor.
                domainWhiteList.add(Pattern.compile(whiteDomain));
            }
        }
    }

    public List<Pattern> getDomainWhiteList() {
        return domainWhiteList;
    }

    public int getMaxSessionInactiveInterval() {
        return maxSessionInactiveInterval;
    }

    public boolean isNormalizeUrl() {
        return normalizeUrl;
    }
}
