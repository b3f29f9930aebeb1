/*
 * Marks a controller method for operation logging; the interceptor reads modelName and moduleType
 * from it at runtime.
 */
package com.huawei.support.icscbb.operationlog.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OperationLog {
    String modelName();

    String moduleType();
}
