/*
 * Wraps a response so that adding certain headers replaces any earlier value instead of appending
 * another, which keeps one value per header name. The constructor builds the lowercase name set
 * once, and each addHeader call looks the name up in it.
 */
package com.huawei.springframework.security.header.readers;

import com.huawei.springframework.security.web.util.EmptyUtils;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class OverrideAddHeaderResponseWrapper extends HttpServletResponseWrapper {
    private static final String RESPONSE_HEADER_SPLIT = "#;#";

    private Set<String> noDuplicateResponseHeaderSet = new HashSet<>();

    public OverrideAddHeaderResponseWrapper(HttpServletResponse response, String noDuplicateResponseHeader) {
        super(response);
        if (EmptyUtils.hasText(noDuplicateResponseHeader)) {
            // The list is split on "#;#", and each part is trimmed and lowercased so lookups
            // ignore case and surrounding spaces; for example " X-Foo #;#Bar" gives {x-foo, bar}.
            String[] noDuplicateResponseHeaderArray = noDuplicateResponseHeader.split(RESPONSE_HEADER_SPLIT);
            for (String h : noDuplicateResponseHeaderArray) {
                noDuplicateResponseHeaderSet.add(h.trim().toLowerCase(Locale.ENGLISH));
            }
        } else {
            noDuplicateResponseHeaderSet = Collections.emptySet();
        }
    }

    @Override
    public void addHeader(String name, String value) {
        if (EmptyUtils.isEmpty(name)) {
            return;
        }
        // The four fixed security headers and any configured names go through setHeader, so a
        // later add overwrites the earlier value rather than adding a second one.
        if ("X-XSS-Protection".equalsIgnoreCase(name) || "X-Frame-Options".equalsIgnoreCase(name)
                || "X-Content-Type-Options".equalsIgnoreCase(name)
                || "Strict-Transport-Security".equalsIgnoreCase(name)
                || noDuplicateResponseHeaderSet.contains(name.toLowerCase(Locale.ENGLISH))) {
            super.setHeader(name, value);
        } else {
            super.addHeader(name, value);
        }
    }
}
