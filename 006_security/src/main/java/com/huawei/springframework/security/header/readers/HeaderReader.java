package com.huawei.springframework.security.header.readers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * HeaderReader is used to read specified Http Headers and check them.
 */
public interface HeaderReader {
    /**
     * Checking request header and do something according the checked result.
     *
     * @param request HttpServletRequest that contains the header to be checked
     * @param response HttpServletResponse that the request corresponds to
     */
    void readHeader(HttpServletRequest request, HttpServletResponse response);
}
