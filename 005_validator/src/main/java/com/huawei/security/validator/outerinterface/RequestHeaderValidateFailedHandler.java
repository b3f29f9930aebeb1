package com.huawei.security.validator.outerinterface;

import com.huawei.security.validator.exception.ParamValueValidateFailException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * 
 * 请求Header校验失败的处理器<br>
 * 
 * 
 */
public interface RequestHeaderValidateFailedHandler
{
    /**
     * 
     * 处理请求Header校验异常<br>
     * 
     * 
     * @param request
     * @param response
     * @param validateFailException
     * @throws IOException
     * @throws ServletException
     */
    void handle(HttpServletRequest request, HttpServletResponse response,
            ParamValueValidateFailException validateFailException)
            throws IOException, ServletException;
    
}
