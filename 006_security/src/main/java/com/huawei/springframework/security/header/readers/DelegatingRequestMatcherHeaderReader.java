/*
 * Wraps another HeaderReader so that its header check runs only for requests the given
 * RequestMatcher accepts; other requests pass through untouched.
 */
package com.huawei.springframework.security.header.readers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.web.util.matcher.RequestMatcher;

public class DelegatingRequestMatcherHeaderReader implements HeaderReader {
    private final RequestMatcher matcher;

    private final HeaderReader reader;

    public DelegatingRequestMatcherHeaderReader(RequestMatcher matcher, HeaderReader reader) {
        this.matcher = matcher;
        this.reader = reader;
    }

    @Override
    public void readHeader(HttpServletRequest request, HttpServletResponse response) {
        // A request that does not match skips the delegate entirely, so no BadHeaderException can
        // be raised for it here.
        if (matcher.matches(request)) {
            reader.readHeader(request, response);
        }
    }
}
