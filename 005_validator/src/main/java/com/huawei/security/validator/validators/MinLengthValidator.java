/*
 * Checks that a value's length, taken from its toString form, is at least the configured
 * "minLength". It counts UTF-16 chars, or UTF-8 bytes when "mark" is "extend". The rule map is
 * checked first, then the input, and each failure fills the same ValidatorResult through
 * ValidatorUtil.setErrorResult with the MIN_LENGTH_VALIDATOR code. Failures after the config
 * checks also pass the configured bound along, so the error can show it.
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
 * MinLengthValidator
 */
public class MinLengthValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
        String errorKey, String errorMessage) {

        ValidatorResult result = new ValidatorResult();
        if (validateRuleMap == null || validateRuleMap.get("minLength") == null) {
            LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. "
                + "MinLengthValidator:attribute minLength config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                ValidatorEnum.MIN_LENGTH_VALIDATOR.name());
            return result;
        }
        // Any "mark" other than "extend", in any letter case, is a config error; an absent mark
        // means counting characters.
        if (validateRuleMap.get("mark") != null
            && !validateRuleMap.get("mark").equalsIgnoreCase("extend")) {
            LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. "
                + "MinLengthValidator:attribute mark config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name());
            return result;
        }
        String minLengthString = validateRuleMap.get("minLength");
        String mark = validateRuleMap.get("mark");

        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. "
                + "Input validate parameter value is null or validate rule is error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name(),
                minLengthString);
            return result;
        }

        try {
            // "extend" mark counts UTF-8 bytes instead of characters
            int inputLength;
            // Byte counting can give a larger number: "é" is one char but two UTF-8 bytes, so
            // against minLength 2 it passes only under "extend".
            if ("extend".equalsIgnoreCase(mark)) {
                inputLength = inputValidate.toString().getBytes(StandardCharsets.UTF_8).length;
            } else {
                inputLength = inputValidate.toString().length();
            }
            // The bound is parsed after measuring, so a non-numeric bound such as "ten" lands in
            // the catch below and still fails the check.
            int minLength = Integer.parseInt(minLengthString);
            // The bound is inclusive: length 5 against minLength 5 passes.
            if (inputLength < minLength) {
                LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.MIN_LENGTH_VALIDATOR.name(), minLengthString);
                return result;
            }
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. "
                + "Set minLength {} is not valid.", LogUtils.cleanLog(minLengthString));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                ValidatorEnum.MIN_LENGTH_VALIDATOR.name(), minLengthString);
        }
        // With no failure this is still the fresh result; after the catch it carries the error set
        // there.
        return result;
    }
}
