/*
 * Defines a method-only annotation kept at runtime so reflection can read it.
 */
package com.huawei.support.icscbb.security.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 安全相关注解
 * Safety-related annotations
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionPoint {

    /**
     * Optional label; empty string when omitted.
     */
    String name() default "";
}
