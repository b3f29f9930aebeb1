package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.validation.annotation.WsfDigits;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * description: WsfDigitsValidator <br>
 *
 */
public class WsfDigitsValidator implements ConstraintValidator<WsfDigits, Object> {
    /**
     * Without the UNICODE_CHARACTER_CLASS flag, \d matches only ASCII 0-9. Signs, spaces and
     * decimal points fail, so "-1" and "1.0" are rejected.
     */
    private static final String DIGITS_REGEXP = "^\\d+$";

    private boolean required = true;

    @Override
    public void initialize(WsfDigits wsfDigits) {
        required = wsfDigits.required();
    }

    @Override
    public boolean isValid(Object inputValue, ConstraintValidatorContext constraintValidatorContext) {
        // if property is optional and input value is null return true. please set @nullable in input parameter
        if (inputValue == null && !required) {
            return true;
        }

        // if input value is null
        if (inputValue == null) {
            return false;
        }

        return RegExpExecutor.validate(DIGITS_REGEXP, true, inputValue, false);
    }
}
