/*
 * Declares a Jakarta Validation constraint checked by WsfCharacterWhiteValidator, kept at run time
 * so the provider sees it on fields, parameters and methods.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfCharacterWhiteValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value holds only the characters the whitelist file at path names.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfCharacterWhiteValidator.class)
public @interface WsfCharWhite {
    // Braced, so the provider treats it as a key into its message bundle.
    String message() default "{WsfCharWhite}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    boolean required() default true;

    // Has no default, so every use must name the path.
    String path();
}
