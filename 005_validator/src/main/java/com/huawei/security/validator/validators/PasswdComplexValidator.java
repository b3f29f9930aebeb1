/*
 * Judges a password string on three rules in turn: its length, the variety of its characters, and
 * runs of repeated characters. A null input or an empty rule map fails first. After that, every
 * failed rule goes through invalidPasswordHandler, which logs and sets the
 * PASSWORD_COMPLEX_VALIDATOR error on the one result. The method returns at the first failure.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * PasswdComplexValidator
 */
public class PasswdComplexValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
        String errorKey, String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        String errorCode = ValidatorEnum.PASSWORD_COMPLEX_VALIDATOR.name();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        if (EmptyUtils.isEmpty(validateRuleMap)) {
            LOG.error("[WSF-ParamValidate] PasswdComplexValidator config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        // String.valueOf gives the object's text; an empty string fails here, before any length
        // rule.
        String valueString = String.valueOf(inputValidate);
        if (EmptyUtils.isEmpty(valueString)) {
            invalidPasswordHandler(errorKey, errorMessage, result, errorCode);
            return result;
        }
        String specialUser = validateRuleMap.get("specialUser");
        // Only the text "true", in any letter case, under "specialUser" selects the stricter
        // length; any other value, or none, uses the normal one.
        boolean isSpecialUser = "true".equalsIgnoreCase(specialUser);
        // Lengths count UTF-16 chars: normal passwords need 8 to 128 and special-user ones 10 to
        // 128, so a 9-char password passes only for a normal user.
        boolean isUserPasswd = valueString.length() >= 8 && valueString.length() <= 128;
        boolean isSpecialUserPasswd = valueString.length() >= 10 && valueString.length() <= 128;

        if (isSpecialUser && !isSpecialUserPasswd) {
            invalidPasswordHandler(errorKey, errorMessage, result, errorCode);
            return result;
        }
        if (!isSpecialUser && !isUserPasswd) {
            invalidPasswordHandler(errorKey, errorMessage, result, errorCode);
            return result;
        }
        if (!combinatPasswd(valueString)) {
            invalidPasswordHandler(errorKey, errorMessage, result, errorCode);
            return result;
        }
        if (!continuationChar(valueString)) {
            invalidPasswordHandler(errorKey, errorMessage, result, errorCode);
            return result;
        }
        return result;
    }

    private void invalidPasswordHandler(String errorKey, String errorMessage, ValidatorResult result,
        String errorCode) {
        LOG.error("[WSF-ParamValidate] PASSWORD_COMPLEX_VALIDATOR validate fail.");
        ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
    }

    // Returns false when the same character appears three times in a row
    private boolean continuationChar(String valueString) {
        char[] charArray = valueString.toCharArray();
        // The loop stops two short of the end so i + 2 stays in range; strings under three chars
        // never fail here.
        for (int i = 0; i < charArray.length - 2; i++) {
            if (charArray[i] == charArray[i + 1] && charArray[i + 1] == charArray[i + 2]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts each char into exactly one of four sets: lowercase, uppercase, digits, and the listed
     * ASCII punctuation including space. It passes when at least three sets appear, so "Abcdef12"
     * (lower, upper, digit) passes and "abcdef12" (two sets) fails.
     */
    private boolean combinatPasswd(String valueString) {
        String lowCaseChar = "abcdefghijklmnopqrstuvwxyz";
        String topCaseChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String digitalChar = "0123456789";
        String specialChar = "`~!@#$%^&*()-_=+\\|[{}];:'\",<.>/? ";
        int hasLowCase = 0;
        int hasTopCase = 0;
        int hasDigital = 0;
        int hasSpecial = 0;

        char[] valueCharArray = valueString.toCharArray();
        for (char valueChar: valueCharArray) {
            if (lowCaseChar.indexOf(valueChar) != -1) {
                hasLowCase = 1;
            } else if (topCaseChar.indexOf(valueChar) != -1) {
                hasTopCase = 1;
            } else if (digitalChar.indexOf(valueChar) != -1) {
                hasDigital = 1;
            } else if (specialChar.indexOf(valueChar) != -1) {
                hasSpecial = 1;
            } else {
                // Any char outside the four sets, such as an accented letter or a tab, fails the
                // whole password at once.
                LOG.error("[WSF-ParamValidate] The value contains other char.");
                return false;
            }
        }
        return hasLowCase + hasTopCase + hasDigital + hasSpecial >= 3;
    }
}
