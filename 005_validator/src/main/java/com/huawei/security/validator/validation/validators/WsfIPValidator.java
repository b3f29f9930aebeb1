package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.util.IPUtil;
import com.huawei.security.validator.validation.annotation.WsfIp;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * description: WsfIPValidator <br>
 *
 */
public class WsfIPValidator implements ConstraintValidator<WsfIp, Object> {
    private boolean required = true;

    @Override
    public void initialize(WsfIp wsfIp) {
        required = wsfIp.required();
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

        // Only String inputs are checked; any other type fails, even one whose toString is an
        // address. The address rules are those of IPUtil.checkIP.
        return inputValue instanceof String && IPUtil.checkIP(String.valueOf(inputValue));
    }
}
