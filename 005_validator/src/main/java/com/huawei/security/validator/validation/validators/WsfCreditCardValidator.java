/*
 * Checks a card number annotated with WsfCreditCard: null passes only when the annotation says it
 * is not required, the value must match a digit pattern, and its digits must then pass the Luhn
 * checksum.
 */
package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.validation.annotation.WsfCreditCard;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * description: WsfCreditCardValidator <br>
 *
 */
public class WsfCreditCardValidator implements ConstraintValidator<WsfCreditCard, Object> {
    private static final String CREDIT_CARD_REGEXP = "[0-9]+";

    private boolean required = true;

    @Override
    public void initialize(WsfCreditCard wsfCreditCard) {
        required = wsfCreditCard.required();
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

        boolean isRight = RegExpExecutor.validate(CREDIT_CARD_REGEXP, true, inputValue, false);
        if (!isRight) {
            return false;
        }

        // check input value will pass Luhn Algorithm
        int nCheck = 0;
        boolean bEven = false;
        String value = String.valueOf(inputValue);
        // Keeps only digit characters, so each char given to Integer.parseInt below is a single
        // digit and cannot throw.
        value = value.replaceAll("\\D", "");

        // Walks from the rightmost digit, doubling every second one and subtracting 9 when the
        // double exceeds 9; for 79927398713 the undoubled digits sum to 42 and the doubled ones to
        // 28, giving 70.
        for (int n = value.length() - 1; n >= 0; n--) {
            int digitInt = Integer.parseInt(Character.toString(value.charAt(n)));
            if (bEven && (digitInt *= 2) > 9) {
                digitInt -= 9;
            }

            nCheck += digitInt;
            bEven = !bEven;
        }

        // The number is valid only when the sum is a multiple of 10, so 70 passes while 71 would
        // fail.
        return nCheck % 10 == 0;
    }
}
