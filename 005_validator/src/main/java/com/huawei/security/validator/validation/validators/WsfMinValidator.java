package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.validation.annotation.WsfMin;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.math.BigDecimal;

/**
 * description: WsfMinValidator. <br>
 *
 */
public class WsfMinValidator implements ConstraintValidator<WsfMin, Object> {
    private String min = "";

    private boolean required = true;

    @Override
    public void initialize(WsfMin wsfMin) {
        min = wsfMin.min();
        required = wsfMin.required();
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

        // A dot in min switches to BigDecimal comparison; otherwise both values are parsed as
        // long. So min "1" rejects "5.5", while min "1.0" accepts it.
        if (min.contains(".")) {
            return validateDecimalParam(min, inputValidate);
        }

        // An empty or non-numeric min throws during parsing, so every value fails.
        return validateLongParam(min, inputValidate);
    }

    /**
     * validate long <br>
     *
     * @param min           the min config value
     * @param inputValidate the input data which need to check
     * @return true or false
     */
    private boolean validateLongParam(final String min, final String inputValidate) {
        try {
            long minValue = Long.parseLong(min);
            // No trimming is done, so input with spaces or outside the long range throws and
            // fails.
            long inputDate = Long.parseLong(inputValidate);

            return minValue <= inputDate;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * validate BigDecimal <br>
     *
     * @param min           the min config value
     * @param inputValidate the input data which need to check
     * @return true or false
     */
    private boolean validateDecimalParam(final String min, final String inputValidate) {
        try {
            BigDecimal configDecimal = new BigDecimal(min);
            BigDecimal inputDecimal = new BigDecimal(inputValidate);

            // compareTo ignores scale, so "2.50" is treated as equal to "2.5".
            return configDecimal.compareTo(inputDecimal) <= 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
