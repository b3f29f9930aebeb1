package com.huawei.security.validator.outerinterface;

import jakarta.servlet.http.HttpServletRequest;

/**
 * 
 * <parameterSetName扩展点对应的接口><br>
 * 
 * 
 */
public interface ParameterSetNameInterface {

    /**
     * 获取自定义的parameterSetName,<br>
     * 
     * @param request
     * @return parameterSetName
     */
    public String getParameterSetName(HttpServletRequest request);

}
