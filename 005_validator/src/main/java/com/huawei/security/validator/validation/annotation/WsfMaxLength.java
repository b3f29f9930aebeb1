/*
 * Constraint checked by WsfMaxLengthValidator on fields, parameters and getters, taking an int
 * limit and an optional counting mark.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfMaxLengthValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value is no longer than maxLength (UTF-8 bytes when mark is extend).
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfMaxLengthValidator.class)
public @interface WsfMaxLength {
    String message() default "{WsfMaxLength}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    boolean required() default true;

    int maxLength();

    // In the test, maxLength 4 with mark extend rejects 中文, which is two characters but six UTF-8
    // bytes, while ab passes.
    String mark() default "";
}
