/*
 * Maps validator type names, as written in configuration, to the fully qualified class names of
 * the built-in validators. getEnumFromString turns a type string into a constant and falls back to
 * USER_DEFINED_VALIDATOR for null or unknown input. getClassName then supplies the class name tied
 * to that constant.
 */
package com.huawei.security.validator.bean;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EAMIL_VALIDATOR and EMAIL_VALIDATOR both map to the same EmailValidator class, so either type
 * string selects it.
 */
public enum ValidatorEnum {
    ALPHA_VALIDATOR("com.huawei.security.validator.validators.AlphaValidator"), CREADITCARD_VALIDATOR(
            "com.huawei.security.validator.validators.CreditCardValidator"), DIGITS_VALIDATOR(
            "com.huawei.security.validator.validators.DigitsValidator"), EAMIL_VALIDATOR(
            "com.huawei.security.validator.validators.EmailValidator"), EMAIL_VALIDATOR(
            "com.huawei.security.validator.validators.EmailValidator"), IP_VALIDATOR(
            "com.huawei.security.validator.validators.IPValidator"), MAX_LENGTH_VALIDATOR(
            "com.huawei.security.validator.validators.MaxLengthValidator"), MIN_LENGTH_VALIDATOR(
            "com.huawei.security.validator.validators.MinLengthValidator"), RANGE_LENGTH_VALIDATOR(
            "com.huawei.security.validator.validators.RangeLengthValidator"), MAX_VALIDATOR(
            "com.huawei.security.validator.validators.MaxValidator"), MIN_VALIDATOR(
            "com.huawei.security.validator.validators.MinValidator"), RANGE_VALIDATOR(
            "com.huawei.security.validator.validators.RangeValidator"), REGEXP_VALIDATOR(
            "com.huawei.security.validator.validators.RegExpValidator"), EMPTY_VALIDATOR(
            "com.huawei.security.validator.validators.EmptyValidator"), PASSWORD_COMPLEX_VALIDATOR(
            "com.huawei.security.validator.validators.PasswdComplexValidator"), SQL_ATTACK_VALIDATOR(
            "com.huawei.security.validator.validators.SQLValidator"), XSS_ATTACK_VALIDATOR(
            "com.huawei.security.validator.validators.XSSValidator"), CHARACTER_WHITE_VALIDATOR(
            "com.huawei.security.validator.validators.CharacterWhiteValidator"), BLACK_VALIDATOR(
            "com.huawei.security.validator.validators.BlackValidator"), INJECTION_ATTACK_VALIDATOR(
            "com.huawei.security.validator.validators.InjectionAttackValidator"), SAME_DOMAIN_VALIDATOR(
            "com.huawei.security.validator.validators.SameDomainValidator"), USER_DEFINED_VALIDATOR("");

    private static final Logger LOG = LoggerFactory.getLogger(ValidatorEnum.class);

    private String value;

    ValidatorEnum(String value) {
        this.value = value;
    }

    /**
     * Upper-cases the input with Locale.ENGLISH so that matching does not depend on the default
     * locale's casing rules; for example, digits_validator becomes DIGITS_VALIDATOR. A string that
     * matches no constant makes valueOf throw IllegalArgumentException, which is logged and
     * answered with USER_DEFINED_VALIDATOR, so callers never receive null.
     */
    public static ValidatorEnum getEnumFromString(String validatorType) {
        if (validatorType == null) {
            return USER_DEFINED_VALIDATOR;
        }
        try {
            return valueOf(validatorType.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            LOG.error("[WSF-ParamValidate] Failing recognition for validator's class type.");
            return USER_DEFINED_VALIDATOR;
        }
    }

    /**
     * Returns the class name given to the constant in its declaration.
     */
    public String getClassName() {
        return value;
    }
}
