/*
 * Declares a Jakarta Validation constraint checked by WsfDigitsValidator, retained at run time for
 * fields, parameters and methods.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfDigitsValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value holds digits only.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfDigitsValidator.class)
public @interface WsfDigits {
    // The braces turn this default into a message key the provider looks up.
    String message() default "{WsfDigits}";

    Class<?>[] groups() default {};

    // Required by the spec for every constraint; it is unused unless a caller sets it.
    Class<? extends Payload>[] payload() default {};

    boolean required() default true;
}
