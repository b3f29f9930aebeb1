/*
 * Constraint checked by WsfRegExpValidator on fields, parameters and getters; the pattern has no
 * default, and two boolean members with defaults, one for case and one for the black-list reading,
 * are passed along with the annotation to the validator.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfRegExpValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value matches the rule, or with isBlackListCheck does not match it.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfRegExpValidator.class)
public @interface WsfRegExp {
    String message() default "{WsfRegExp}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    boolean required() default true;

    // Each use must give the pattern.
    String rule();

    boolean caseSensitive() default true;

    boolean isBlackListCheck() default false;
}
