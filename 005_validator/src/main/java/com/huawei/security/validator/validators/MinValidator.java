/*
 * Checks that a numeric value is not below the configured "minValue". The bound's text picks the
 * arithmetic: a dot sends both bound and input to BigDecimal, otherwise both go through
 * Long.parseLong. The helpers record failure on the shared ValidatorResult in two ways. Unparsable
 * text gets an error set on it, while an input that is too small only has its validity flag
 * cleared. inputValidate then checks that flag and writes the MIN_VALIDATOR error with the bound.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.ValidatorUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import org.slf4j.Logger;

/**
 * min校验器
 */
public class MinValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
        String errorKey, String errorMessage) {

        ValidatorResult result = new ValidatorResult();
        // A missing map or bound fails before the input is looked at, and the error carries no
        // bound.
        if (validateRuleMap == null || validateRuleMap.get("minValue") == null) {
            LOG.error("[WSF-ParamValidate] MinValidator:attribute minValue config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name());
            return result;
        }
        String configMin = validateRuleMap.get("minValue");

        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                configMin);
            return result;
        }

        // With minValue "10", an input "9.5" takes the long path and fails as not a number, while
        // minValue "9.0" accepts "9.5".
        if (configMin.contains(".")) {
            validateDecimalParam(configMin, inputValidate.toString(), result, errorKey, errorMessage);
        } else {
            validateLongParam(configMin, inputValidate.toString(), result, errorKey, errorMessage);
        }

        // Catches the too-small case, where the helpers only cleared the flag and set no error
        // details.
        if (!result.isValidateResule()) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                configMin);
        }

        return result;
    }

    /**
     * Compares with BigDecimal.compareTo, which ignores scale, so "2.50" against a bound of "2.5"
     * counts as equal and passes. A parse failure of either the bound or the input sets the error
     * and returns before any comparison.
     */
    private void validateDecimalParam(String configMin, String inputData, ValidatorResult result,
        String errorKey, String errorMessage) {
        BigDecimal configDecimal;
        try {
            configDecimal = new BigDecimal(configMin);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, "
                + "config min value {} isn't correct.", LogUtils.cleanLog(configMin));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                configMin);
            return;
        }

        BigDecimal inputDecimal;
        try {
            inputDecimal = new BigDecimal(inputData);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, "
                + "input value {} isn't digit.", LogUtils.cleanLog(inputData));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                configMin);
            return;
        }

        if (configDecimal.compareTo(inputDecimal) > 0) {
            result.setValidateResule(false);
        }
    }

    /**
     * A number outside the long range, text with a dot, or blank or sign-only text fails to parse
     * and is reported through the catch branches below.
     */
    private void validateLongParam(String configMin, String inputData, ValidatorResult result,
        String errorKey, String errorMessage) {
        long minValue;
        try {
            minValue = Long.parseLong(configMin);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, "
                + "config min value {} isn't correct.", LogUtils.cleanLog(configMin));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                configMin);
            return;
        }

        long inputValue;
        try {
            inputValue = Long.parseLong(inputData);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, "
                + "input value {} isn't digit.", LogUtils.cleanLog(inputData));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                configMin);
            return;
        }

        // Inclusive bound: input 5 against minValue 5 passes.
        if (inputValue < minValue) {
            result.setValidateResule(false);
        }
    }
}
