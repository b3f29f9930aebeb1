package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.validation.annotation.WsfEmail;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * description: WsfEmailValidator <br>
 *
 */
public class WsfEmailValidator implements ConstraintValidator<WsfEmail, Object> {
    private static final String EMAIL_REGEXP =
            "^[A-Za-z0-9_\\-\\.\\u4e00-\\u9fa5!#\\$%&'\\*\\+\\-\\/=\\?\\^_`{\\|}~]" +
                    "+\\@[A-Za-z0-9_\\-\\.]+\\.[A-Za-z]{2,8}$";

    private boolean required = true;

    @Override
    public void initialize(WsfEmail wsfEmail) {
        required = wsfEmail.required();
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

        return RegExpExecutor.validate(EMAIL_REGEXP, true, inputValue, false);
    }
}
