/*
 * Constraint checked by WsfRangeLengthValidator on fields, parameters and getters, with int bounds
 * for length and an optional mark choosing how length is counted.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfRangeLengthValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value length is from minLength to maxLength (UTF-8 bytes when mark is extend).
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfRangeLengthValidator.class)
public @interface WsfRangeLength {
    String message() default "{WsfRangeLength}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    boolean required() default true;

    int minLength();

    int maxLength();

    // Empty by default; with extend a value such as 中文 counts as 6 UTF-8 bytes, not 2 characters,
    // against both bounds.
    String mark() default "";
}
