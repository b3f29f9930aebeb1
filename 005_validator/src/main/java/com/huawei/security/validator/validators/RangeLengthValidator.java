/*
 * Checks that a value's length lies between the configured "minLength" and "maxLength", both
 * inclusive. It counts UTF-16 chars, or UTF-8 bytes when "mark" is "extend". Each failure is built
 * with ValidatorUtil.getResult, and success returns a new ValidatorResult(true). Config errors are
 * reported without the bounds; a null input, a bad bound or a length out of range reports both
 * bounds.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.ValidatorUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.slf4j.Logger;

/**
 * RangeLengthValidator
 */
public class RangeLengthValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
        String errorKey, String errorMessage) {
        if (validateRuleMap == null || validateRuleMap.get("minLength") == null
            || validateRuleMap.get("maxLength") == null) {
            LOG.error("[WSF-ParamValidate] Attribute minLength or maxLength config error, so the result is false.");
            String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        // Same mark rule as the minimum-length check: only "extend", in any case, or no mark is
        // accepted.
        if (validateRuleMap.get("mark") != null
            && !validateRuleMap.get("mark").equalsIgnoreCase("extend")) {
            LOG.error("[WSF-ParamValidate] Attribute mark config error, so the result is false.");
            String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        String minLength = validateRuleMap.get("minLength");
        String maxLength = validateRuleMap.get("maxLength");
        String mark = validateRuleMap.get("mark");

        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] RangeLengthValidator:Input parameter value is null, "
                + "so the result is false.");
            String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false, minLength, maxLength);
        }
        try {
            // Both bounds are parsed before the input is measured, so bounds "5" and "x" fail as a
            // bad bound whatever the input is.
            int minValue = Integer.parseInt(validateRuleMap.get("minLength"));
            int maxValue = Integer.parseInt(validateRuleMap.get("maxLength"));
            String valueString = String.valueOf(inputValidate);
            // "extend" mark counts UTF-8 bytes instead of characters
            int valueStringLength;
            // With "extend", "中文" counts 6 bytes rather than 2 chars, so with bounds 1 and 4 it
            // fails, yet it passes without the mark.
            if ("extend".equalsIgnoreCase(mark)) {
                valueStringLength = valueString.getBytes(StandardCharsets.UTF_8).length;
            } else {
                valueStringLength = valueString.length();
            }
            // For example, bounds 2 and 4 accept "ab" and "abcd" but reject "abcde".
            if (valueStringLength < minValue || valueStringLength > maxValue) {
                LOG.error("[WSF-ParamValidate] RANGE_LENGTH_VALIDATOR validate fail.");
                String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
                return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false, minLength, maxLength);
            }
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] RANGE_LENGTH_VALIDATOR validate fail. "
                + "Set maxLength or minLength is not valid, minLength is {}, maxLength is {}.",
                LogUtils.cleanLog(minLength), LogUtils.cleanLog(maxLength));
            String errorCode = ValidatorEnum.RANGE_LENGTH_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false, minLength, maxLength);
        }
        return new ValidatorResult(true);
    }
}
