/*
 * Declares a Jakarta Validation constraint checked by WsfEmailValidator, retained at run time so
 * the provider finds it on fields, parameters and methods.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfEmailValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value is an email address.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfEmailValidator.class)
public @interface WsfEmail {
    // Braced, so it names a message bundle key rather than giving the message itself.
    String message() default "{WsfEmail}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    boolean required() default true;
}
