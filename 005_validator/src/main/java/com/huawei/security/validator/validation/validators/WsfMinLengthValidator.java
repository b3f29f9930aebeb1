package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.validation.annotation.WsfMinLength;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.nio.charset.StandardCharsets;

/**
 * description: WsfMinLengthValidator <br>
 *
 */
public class WsfMinLengthValidator implements ConstraintValidator<WsfMinLength, Object> {
    private int minLength;

    private String mark;

    private boolean required = true;

    @Override
    public void initialize(WsfMinLength wsfMinLength) {
        minLength = wsfMinLength.minLength();
        mark = wsfMinLength.mark();
        required = wsfMinLength.required();
    }

    @Override
    public boolean isValid(Object inputValue, ConstraintValidatorContext constraintValidatorContext) {
        // if property is optional and input value is null return true. please set @nullable in input parameter
        if (inputValue == null && !required) {
            return true;
        }

        // if mark is set but wrong
        if (EmptyUtils.hasLength(mark) && !"extend".equalsIgnoreCase(mark)) {
            return false;
        }

        // if input value is null
        if (inputValue == null) {
            return false;
        }

        String inputValidate = String.valueOf(inputValue);
        // With "extend" the length is counted in UTF-8 bytes, otherwise in UTF-16 code units, so
        // "中" counts 3 against 1. Non-String inputs are measured by their String.valueOf form.
        int inputLength = "extend".equalsIgnoreCase(mark) ? inputValidate.getBytes(StandardCharsets.UTF_8).length :
            inputValidate.length();

        return inputLength >= minLength;
    }
}
