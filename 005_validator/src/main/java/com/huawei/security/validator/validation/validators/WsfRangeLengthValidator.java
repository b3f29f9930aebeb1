/*
 * Accepts a value whose length lies within the annotation's inclusive minLength to maxLength
 * bounds, after the same null and required gate used by the other validators here. Length is
 * counted in chars, or in UTF-8 bytes when mark equals "extend" in any letter case.
 */
package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.validation.annotation.WsfRangeLength;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.nio.charset.StandardCharsets;

/**
 * 字符串长度分段校验器
 *
 */
public class WsfRangeLengthValidator implements ConstraintValidator<WsfRangeLength, Object> {
    private int maxLength;

    private int minLength;

    private String mark;

    private boolean required = true;

    @Override
    public void initialize(WsfRangeLength wsfRangeLength) {
        this.maxLength = wsfRangeLength.maxLength();
        this.minLength = wsfRangeLength.minLength();
        this.mark = wsfRangeLength.mark();
        this.required = wsfRangeLength.required();
    }

    @Override
    public boolean isValid(Object inputValue, ConstraintValidatorContext constraintValidatorContext) {
        if (inputValue == null && !required) {
            return true;
        }
        if (inputValue == null) {
            return false;
        }
        String valueString = String.valueOf(inputValue);
        // Byte counting changes the result for multibyte text: "中文" has length 2 but takes 6 UTF-8
        // bytes, so with mark "extend" and maxLength 4 it fails.
        int valueStringLength = "extend".equalsIgnoreCase(mark) ? valueString.getBytes(StandardCharsets.UTF_8).length :
                valueString.length();
        return valueStringLength >= minLength && valueStringLength <= maxLength;
    }
}
