/*
 * Default handling for a DENY-level DoS limit. It replies with status 403 and uses the exception's
 * message as the response body.
 */
package com.huawei.springframework.security.web.access;

import com.huawei.springframework.security.web.dos.DosStatisticsException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * DoS黑名单的缺省业务处理。
 *
 */
public class DosAccessDeniedHandlerImpl implements DosAccessDeniedHandler {
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response,
                       DosStatisticsException dosStatisticsException)
            throws IOException, ServletException {
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        // The message is written as plain body text. No content type is set here.
        response.getWriter().write(dosStatisticsException.getMessage());
    }
}
