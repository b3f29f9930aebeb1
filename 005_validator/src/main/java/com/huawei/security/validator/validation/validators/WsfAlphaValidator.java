package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.validation.annotation.WsfAlpha;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * description: Character closed set validator <br>
 *
 */
public class WsfAlphaValidator implements ConstraintValidator<WsfAlpha, Object> {
    /**
     * The first character must be a letter or underscore, followed by letters, digits or
     * underscores. For example "_a1" and "ab" pass, while "1a", "a-b" and "" fail.
     */
    private static final String ALPHA_REGEXP = "^([a-zA-Z_]([a-zA-Z0-9_])*)$";

    private boolean required = true;

    @Override
    public void initialize(WsfAlpha wsfAlpha) {
        required = wsfAlpha.required();
    }

    @Override
    public boolean isValid(Object inputValue, ConstraintValidatorContext constraintValidatorContext) {
        // if property is optional and input value is null return true. please set @nullable in input parameter
        if (inputValue == null && !required) {
            return true;
        }
        // if input value is null
        if (inputValue == null) {
            // Null input fails whenever required is true, which is the default.
            return false;
        }

        return RegExpExecutor.validate(ALPHA_REGEXP, true, inputValue, false);
    }
}
