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
 * MinValidator 校验器
 * 判断数据最小值是否大于入参
 *
 */
public class MinValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Requires a "minValue" rule. Null input fails, with the configured bound as the error
     * argument.
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
            String errorKey, String errorMessage) {
        // 初始化结果
        ValidatorResult result = new ValidatorResult();

        if (validateRuleMap != null && validateRuleMap.get("minValue") != null) {
            String configMin = validateRuleMap.get("minValue");
            if (inputValidate == null) {
                LOG.error("[WSF-ParamValidate] Input validate parameter value is null.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                        new String[] {configMin});
                return result;
            }

            // A "." in the bound selects decimal comparison, otherwise both sides must parse as
            // long. With bound "0" an input of "0.5" fails to parse and is rejected, while bound
            // "0.0" accepts it.
            if (configMin.contains(".")) {
                validateDecimalParam(configMin, inputValidate.toString(), result, errorKey, errorMessage);
            } else {
                validateLongParam(configMin, inputValidate.toString(), result, errorKey, errorMessage);
            }

            // Helpers only clear the flag on an out-of-range value or record an error on a parse
            // failure. Either way this adds key, message and bound whenever the result ended up
            // false.
            if (!result.isValidateResule()) {
                LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                        new String[] {configMin});
            }
        } else {
            LOG.error("[WSF-ParamValidate] MinValidator:attribute minValue config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name());
        }
        return result;
    }

    /**
     * BigDecimal.compareTo ignores scale, so "1.0" against input "1.00" counts as equal and
     * passes.
     */
    private void validateDecimalParam(String configMin, String inputData, ValidatorResult result, String errorKey,
                                   String errorMessage) {
        BigDecimal minDecimal;
        try {
            minDecimal = new BigDecimal(configMin);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, config min value {} isn't correct.",
                    LogUtils.cleanLog(configMin));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                new String[] {configMin});
            return;
        }

        BigDecimal inputDecimal;
        try {
            inputDecimal = new BigDecimal(inputData);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, input value {} isn't digit.",
                    LogUtils.cleanLog(configMin));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                    new String[] {configMin});
            return;
        }

        // 校验配置值和输入值大小
        if (minDecimal.compareTo(inputDecimal) > 0) {
            result.setValidateResule(false);
        }
    }

    /**
     * 校验长整型数据
     *
     * @param configMin 配置的最小值
     * @param inputData 输入数据
     * @param result 结果
     * @param errorKey 错误key
     * @param errorMessage 错误信息
     */
    private void validateLongParam(String configMin, String inputData, ValidatorResult result, String errorKey,
            String errorMessage) {
        long minValue;
        try {
            minValue = Long.parseLong(configMin);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, config min value {} isn't correct.",
                LogUtils.cleanLog(configMin));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                new String[] {configMin});
            return;
        }

        // Long.parseLong rejects values beyond the long range, e.g. "-9223372036854775809", so
        // they fail as non-digits.
        long inputValue;
        try {
            inputValue = Long.parseLong(inputData);
        } catch (NumberFormatException e) {
            LOG.error("[WSF-ParamValidate] MIN_VALIDATOR validate fail, input value {} isn't digit.",
                    LogUtils.cleanLog(configMin));
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_VALIDATOR.name(),
                    new String[] {configMin});
            return;
        }

        // 校验配置值和输入值大小
        if (inputValue < minValue) {
            // An input equal to the bound passes.
            result.setValidateResule(false);
        }
    }
}
