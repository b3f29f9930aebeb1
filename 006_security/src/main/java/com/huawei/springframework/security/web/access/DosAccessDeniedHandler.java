package com.huawei.springframework.security.web.access;

import com.huawei.springframework.security.web.dos.DosStatisticsException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * 当级别为DENY的DOS等级限制生效时的处理。
 *
 */
public interface DosAccessDeniedHandler {
    /**
     * 当级别为DENY的DOS等级限制生效时的处理。
     *
     * @param request HTTP请求。
     * @param response HTTP响应。
     * @param dosStatisticsException DOS统计异常。
     * @throws IOException 抛出异常。
     * @throws ServletException 抛出异常。
     */
    void handle(HttpServletRequest request, HttpServletResponse response,
                DosStatisticsException dosStatisticsException)
            throws IOException, ServletException;
}
