/*
 * Constraint whose check lives in WsfIPValidator; it may sit on fields, parameters and getters and
 * is kept at runtime so the Jakarta Validation provider can find it by reflection.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfIPValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value is an IP address.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfIPValidator.class)
public @interface WsfIp {
    String message() default "{WsfIp}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // Not a spec member; its meaning lies with the validator.
    boolean required() default true;
}
