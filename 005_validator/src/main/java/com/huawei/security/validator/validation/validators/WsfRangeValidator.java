/*
 * Checks a numeric value against inclusive min and max bounds that the annotation supplies as
 * strings. isValid applies the null and required gate, turns the input into text and hands it to
 * validateParam. Any NumberFormatException from parsing the input or either bound makes the result
 * false instead of propagating.
 */
package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.validation.annotation.WsfRange;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.math.BigDecimal;

/**
 * 数值大小校验器
 *
 */
public class WsfRangeValidator implements ConstraintValidator<WsfRange, Object> {

    private String max;

    private String min;

    private boolean required = true;

    @Override
    public void initialize(WsfRange wsfRange) {
        this.max = wsfRange.max();
        this.min = wsfRange.min();
        this.required = wsfRange.required();
    }

    @Override
    public boolean isValid(Object input, ConstraintValidatorContext constraintValidatorContext) {
        if (input == null && !required) {
            return true;
        }
        if (input == null) {
            return false;
        }
        String inputString = String.valueOf(input);
        try {
            return validateParam(inputString);
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private boolean validateParam(String inputString) {
        // A dot in either bound switches to BigDecimal, so fractions compare exactly. Otherwise
        // all three values are parsed as long, so an input such as "1.5" against bounds "1" and
        // "2" throws and is rejected.
        if (min.contains(".") || max.contains(".")) {
            BigDecimal minDecimal = new BigDecimal(min);
            BigDecimal maxDecimal = new BigDecimal(max);
            BigDecimal inputDecimal = new BigDecimal(inputString);
            return inputDecimal.compareTo(minDecimal) >= 0 && inputDecimal.compareTo(maxDecimal) <= 0;
        } else {
            long value = Long.parseLong(inputString);
            return value >= Long.parseLong(min) && value <= Long.parseLong(max);
        }
    }
}
