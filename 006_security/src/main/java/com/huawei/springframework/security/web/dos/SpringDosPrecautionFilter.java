/*
 * Spring Security variant of the DoS filter, built around a ready DosStatisticsProcess.
 * OncePerRequestFilter runs it at most once per request, so forwards and includes are not charged
 * again. A DosStatisticsException is wrapped in AccessDeniedException for a Spring
 * AccessDeniedHandler, which defaults to DefaultAccessDeniedHandlerImpl and can be swapped through
 * the setter.
 */
package com.huawei.springframework.security.web.dos;

import com.huawei.springframework.security.web.access.DefaultAccessDeniedHandlerImpl;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.web.filter.OncePerRequestFilter;

public class SpringDosPrecautionFilter extends OncePerRequestFilter {

    private AccessDeniedHandler accessDeniedHandler = null;

    private DosStatisticsProcess process = null;

    public SpringDosPrecautionFilter(DosStatisticsProcess process) {
        this(process, null);
    }

    /**
     * The process already carries its DosConfig, so the dosConfig argument is not stored.
     */
    public SpringDosPrecautionFilter(DosStatisticsProcess process, final DosConfig dosConfig) {
        this.process = process;
        this.setAccessDeniedHandler(new DefaultAccessDeniedHandlerImpl());
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {

        try {
            process.doStatistics(request);
            filterChain.doFilter(request, response);
        } catch (DosStatisticsException e) {
            // The wrapper keeps the original message and cause for the handler.
            accessDeniedHandler.handle(request, response, new AccessDeniedException(e.getMessage(), e));
        }
    }

    public final void setAccessDeniedHandler(AccessDeniedHandler accessDeniedHandler) {
        this.accessDeniedHandler = accessDeniedHandler;
    }
}
