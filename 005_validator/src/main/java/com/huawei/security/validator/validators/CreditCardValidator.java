/*
 * Accepts a card-number value when it passes a digit pattern and then the Luhn checksum in
 * validateCreditCard. inputValidate handles null and turns a false from validateCreditCard into
 * the CREADITCARD_VALIDATOR error on the result.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * 映射正则表达式 CREDITCARD_Regexp
 *
 */
public class CreditCardValidator implements Validator {
    private static final String CREDIT_CARD_REGEXP = "[0-9]+";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * inputValidate 输入的入参
     * errorKey用来记录错误的key值
     * errorMessage用来记录错误的message
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey, String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.CREADITCARD_VALIDATOR.name());
            return result;
        }
        if (!validateCreditCard(inputValidate)) {
            LOG.error("[WSF-ParamValidate] CREADITCARD_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.CREADITCARD_VALIDATOR.name());
        }
        return result;
    }


    private <T> boolean validateCreditCard(T value) {
        boolean validateResult = RegExpExecutor.validate(CREDIT_CARD_REGEXP, true, value, false);
        if (!validateResult) {
            return false;
        }
        int nCheck = 0;
        boolean bEven = false;
        String creditCard = String.valueOf(value);
        // 去掉分隔符
        creditCard = creditCard.replaceAll("\\D", "");

        // Walks the digits from right to left, doubling every second one and subtracting 9 from
        // doubled values above 9. For example, "79927398713" sums to 70, and 70 % 10 is 0, so it
        // passes. Changing the last digit to 4 gives 71, which fails.
        for (int n = creditCard.length() - 1; n >= 0; n--) {
            // After the \D strip only ASCII digits remain, so parsing each single-character string
            // yields 0 to 9.
            int digitInt = Integer.parseInt(Character.toString(creditCard.charAt(n)));
            if (bEven && (digitInt *= 2) > 9) {
                digitInt -= 9;
            }
            nCheck += digitInt;
            bEven = !bEven;
        }
        return (nCheck % 10) == 0;
    }
}
