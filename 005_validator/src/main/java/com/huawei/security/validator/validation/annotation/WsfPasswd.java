/*
 * Constraint checked by WsfPasswdComplexValidator on fields, parameters and getters; besides the
 * spec members and required it carries a single boolean, specialUser, that the validator receives
 * along with the annotation.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfPasswdComplexValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value is a complex enough password.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfPasswdComplexValidator.class)
public @interface WsfPasswd {
    String message() default "{WsfPasswd}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    boolean required() default true;

    // False unless set; its effect is decided by WsfPasswdComplexValidator.
    boolean specialUser() default false;
}
