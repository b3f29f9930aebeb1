/*
 * At startup, when WsfValidationCondition matches, passes Spring's request-mapping handler mapping
 * to the checker chosen by AnnotationCheckerFactory and runs that checker's annotation check once.
 */
package com.huawei.security.validator.validation.checkconfig;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * <p> 功能描述 </p > 为了扫描服务目录的Controller类
 */
@Component
@Conditional(WsfValidationCondition.class)
public class AnnotationCheckBean {
    /**
     * The request mapping handler mapping
     */
    @Autowired
    @Qualifier("requestMappingHandlerMapping")
    private RequestMappingHandlerMapping handlerMapping;

    @PostConstruct
    public void checkAnnotation() {
        AnnotationChecker annotationChecker = AnnotationCheckerFactory.getAnnotationChecker();
        // The mapping is set before checkAnnotation so the check runs against the handler mapping
        // injected into this bean.
        annotationChecker.setHandlerMapping(handlerMapping);
        annotationChecker.checkAnnotation();
    }
}
