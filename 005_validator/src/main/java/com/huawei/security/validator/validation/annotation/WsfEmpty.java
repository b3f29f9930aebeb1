/*
 * Declares a Jakarta Validation constraint checked by WsfEmptyValidator, retained at run time for
 * fields, parameters and methods.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfEmptyValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Whether the value may be empty.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfEmptyValidator.class)
public @interface WsfEmpty {
    // The provider looks this braced key up in its message bundle.
    String message() default "{WsfEmpty}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    boolean required() default true;

    // Optional and false unless set; only WsfEmptyValidator gives it meaning.
    boolean empty() default false;
}
