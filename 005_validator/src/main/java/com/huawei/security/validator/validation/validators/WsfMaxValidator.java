package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.validation.annotation.WsfMax;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.math.BigDecimal;

/**
 * description: WsfMaxValidator. <br>
 *
 */
public class WsfMaxValidator implements ConstraintValidator<WsfMax, Object> {
    private String max = "";

    private boolean required = true;

    @Override
    public void initialize(WsfMax wsfMax) {
        max = wsfMax.max();
        required = wsfMax.required();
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

        String inputValidate = String.valueOf(inputValue);
        // A dot in max switches to BigDecimal comparison; otherwise both values are parsed as
        // long. So max "10" rejects "5.5", while max "10.0" accepts it.
        if (max.contains(".")) {
            return validateDecimalParam(max, inputValidate);
        }

        // An empty or non-numeric max throws during parsing, so every value fails.
        return validateLongParam(max, inputValidate);
    }

    /**
     * validate long <br>
     *
     * @param max           the max config value
     * @param inputValidate the input data which need to check
     * @return true or false
     */
    private boolean validateLongParam(final String max, final String inputValidate) {
        try {
            long maxValue = Long.parseLong(max);
            // No trimming is done, so input with spaces or outside the long range throws and
            // fails.
            long inputDate = Long.parseLong(inputValidate);

            return maxValue >= inputDate;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * validate BigDecimal <br>
     *
     * @param max           the max config value
     * @param inputValidate the input data which need to check
     * @return true or false
     */
    private boolean validateDecimalParam(final String max, final String inputValidate) {
        try {
            BigDecimal configDecimal = new BigDecimal(max);
            BigDecimal inputDecimal = new BigDecimal(inputValidate);

            // compareTo ignores scale, so "2.50" is treated as equal to "2.5".
            return configDecimal.compareTo(inputDecimal) >= 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
