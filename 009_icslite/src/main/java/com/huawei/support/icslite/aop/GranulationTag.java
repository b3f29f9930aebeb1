/*
 * Runtime-visible class annotation whose values list the product keys that ControllerAspect
 * accepts.
 */
package com.huawei.support.icslite.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CT Controller类标签Annotation， 用于产品定向标记
 *
 */

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface GranulationTag {
    // Keep entries sorted in ascending order.
    String[] value();
}
