/*
 * Constraint checked by WsfSameDomainValidator on fields, parameters and getters; the expected
 * domain is a string member with no default, so each use has to name it, and the message default
 * is a braced bundle key.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfSameDomainValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value is a URL in the given domain.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfSameDomainValidator.class)
public @interface WsfSameDomain {
    String message() default "{WsfSameDomain}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    boolean required() default true;

    String domain();
}
