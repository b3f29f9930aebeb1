/*
 * Jakarta Bean Validation constraint for fields, parameters and getters, checked at validation
 * time by WsfInjectionAttackValidator; message, groups and payload are the members the spec
 * requires, and the braced message default is a key the interpolator looks up in a message bundle.
 */
package com.huawei.security.validator.validation.annotation;

import com.huawei.security.validator.validation.validators.WsfInjectionAttackValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The check engine finds no injection attack in the value.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = WsfInjectionAttackValidator.class)
public @interface WsfInjectionAttack {
    String message() default "{WsfInjectionAttack}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    boolean required() default true;

    String datatype() default "";

    // The test sets this to ldap_injection.
    String checktype() default "";
}
