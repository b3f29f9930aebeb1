package com.huawei.security.validator.validation.checkconfig;

import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * <p> 功能描述 </p > 重构包扫描功能
 */
public interface AnnotationChecker {
    /**
     * setHandlerMapping
     * @param handlerMapping handlerMapping
     */
    void setHandlerMapping(RequestMappingHandlerMapping handlerMapping);

    /**
     * 校验请求类型、请求路径、入参及Response返回
     */
    void checkAnnotation();
}
