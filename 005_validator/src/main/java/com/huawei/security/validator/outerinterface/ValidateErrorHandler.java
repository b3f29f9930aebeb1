package com.huawei.security.validator.outerinterface;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;

/**
 * 
 * 校验异常处理接口<br>
 * 接收校验异常对象进行自定义处理<br>
 * 
 */
public interface ValidateErrorHandler
{
    /**
     * 
     * 自定义异常处理<br>
     * 
     *
     * @param request
     * @param response
     * @param errorMap
     */
    public void handler(HttpServletRequest request, HttpServletResponse response, HashMap<String, Object> errorMap);
}
