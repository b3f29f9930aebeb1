/*
 * Checks that an input is not greater than the "maxValue" rule. The input is converted with
 * toString, and the form of maxValue picks the arithmetic: a value containing a dot is compared as
 * BigDecimal, any other as long. The helpers write full error details when either side fails to
 * parse. On a too-large input they only call setValidateResule(false), so inputValidate adds the
 * error details afterwards whenever the result is invalid.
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
 * MaxValidator 校验器
 * 判断数据最大值是否大于入参
 *
 */
public class MaxValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
        String errorKey, String errorMessage) {
        // 初始化结果
        ValidatorResult result = new ValidatorResult();

        if (validateRuleMap != null && validateRuleMap.get("maxValue") != null) {
            String maxConfig = validateRuleMap.get("maxValue");
            if (inputValidate == null) {
                LOG.error("[WSF-ParamValidate] Input validate parameter value is null.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                    new String[] {maxConfig});
                return result;
            }
            // The choice rests only on the config: maxValue "10" with input "10.5" takes the long
            // path, where parsing the input fails and it is reported as not a digit. "1e3" has no
            // dot, so it fails the long parse as a config error.
            if (maxConfig.contains(".")) {
                validateDecimalParam(maxConfig, inputValidate.toString(), result, errorKey, errorMessage);
            } else {
                validateLongParam(maxConfig, inputValidate.toString(), result, errorKey, errorMessage);
            }

            // For a parse failure this sets again the error a helper already recorded; for an
            // over-limit input it is the only place the key, message and maxConfig argument are
            // attached.
            if (!result.isValidateResule()) {
                LOG.error("[WSF-ParamValidate] MAX_VALIDATOR validate fail.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                    new String[] {maxConfig});
            }
        } else {
            LOG.error("[WSF-ParamValidate] MaxValidator:attribute maxValue config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name());
        }
        return result;
    }

    /**
     * BigDecimal comparison ignores scale, so maxValue "10.5" accepts "10.50" (compareTo returns
     * 0) and rejects "10.51"; inputs in exponent form such as "1E1" also parse here.
     */
    private void validateDecimalParam(String maxConfig, String inputData, ValidatorResult result, String errorKey,
            String errorMessage) {
        BigDecimal maxDecimal;
        try {
            maxDecimal = new BigDecimal(maxConfig);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MAX_VALIDATOR validate fail, config max value {} isn't correct.",
                LogUtils.cleanLog(maxConfig));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                new String[] {maxConfig});
            return;
        }

        BigDecimal inputDecimal;
        try {
            inputDecimal = new BigDecimal(inputData);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MAX_VALIDATOR validate fail, input value {} isn't digit.",
                LogUtils.cleanLog(inputData));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                new String[] {maxConfig});
            return;
        }

        // 校验配置值和输入值大小
        if (maxDecimal.compareTo(inputDecimal) < 0) {
            result.setValidateResule(false);
        }
    }

    /**
     * 校验长整型数据
     *
     * @param maxConfig 配置的最大值
     * @param inputData 输入数据
     * @param result 结果
     * @param errorKey 错误key
     * @param errorMessage 错误信息
     */
    private void validateLongParam(String maxConfig, String inputData, ValidatorResult result, String errorKey,
            String errorMessage) {
        long maxValue;
        try {
            maxValue = Long.parseLong(maxConfig);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MAX_VALIDATOR validate fail, config max value {} isn't correct.",
                LogUtils.cleanLog(maxConfig));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                new String[] {maxConfig});
            return;
        }

        long inputValue;
        try {
            // Inputs outside the long range, such as 9223372036854775808, throw here and are
            // reported as non-digits rather than as too large.
            inputValue = Long.parseLong(inputData);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MAX_VALIDATOR validate fail, input value {} isn't digit.",
                LogUtils.cleanLog(inputData));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MAX_VALIDATOR.name(),
                new String[] {maxConfig});
            return;
        }

        // 校验配置值和输入值大小
        if (inputValue > maxValue) {
            result.setValidateResule(false);
        }
    }
}
