package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.validation.annotation.WsfEmpty;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.util.StringUtils;

/**
 * description: WsfEmptyValidator. <br>
 *
 */
public class WsfEmptyValidator implements ConstraintValidator<WsfEmpty, Object> {
    private boolean required = true;

    private boolean empty;

    @Override
    public void initialize(WsfEmpty wsfEmpty) {
        empty = wsfEmpty.empty();
        required = wsfEmpty.required();
    }

    @Override
    public boolean isValid(Object inputValue, ConstraintValidatorContext constraintValidatorContext) {
        // if property is optional and input value is null return true. please set @nullable in input parameter
        if (inputValue == null && !required) {
            return true;
        }

        // Spring's StringUtils.isEmpty is true only for null and "". With required true, null and
        // "" fail unless empty is set; any non-String object counts as non-empty.
        return !StringUtils.isEmpty(inputValue) || empty;
    }
}
