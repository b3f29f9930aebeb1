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
 * MinLengthValidator 校验器
 * 输入数据最小长度校验,校验规则minLength不可为空，mark只有extend模式，不设置则默认常规计数模式
 * extend模式判断使用UTF-8编码进行计算长度
 *
 */
public class MinLengthValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Requires a "minLength" rule; the optional "mark" may only be "extend", in any case.
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
            String errorKey, String errorMessage) {
        // 初始化结果
        ValidatorResult result = new ValidatorResult();

        // 规则配置校验
        if (validateRuleMap != null && validateRuleMap.get("minLength") != null) {
            // The mark is checked before the input, so a bad mark fails even for null input, and
            // the error carries no bound.
            if (validateRuleMap.get("mark") != null && !validateRuleMap.get("mark").equalsIgnoreCase("extend")) {
                LOG.error(
                        "[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. MinLengthValidator:attribute "
                                + "mark config error, so the result is false.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name());
                return result;
            }

            String minLengthString = validateRuleMap.get("minLength");
            String mark = validateRuleMap.get("mark");

            // 输入参数校验
            if (inputValidate == null) {
                LOG.error(
                        "[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. Input validate parameter "
                                + "value is null or validate rule is error, so the result is false.");
                ValidatorUtil
                        .setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name(),
                                new String[] {minLengthString});
                return result;
            }

            // 长度校验
            try {
                // Extend mode counts UTF-8 bytes, the default counts char units: "中文" is 6 in
                // extend mode and 2 otherwise, so extend mode passes longer minimums.
                int inputLength = "extend".equalsIgnoreCase(mark)
                        ? inputValidate.toString().getBytes(StandardCharsets.UTF_8).length
                        : inputValidate.toString().length();
                // A non-integer or out-of-int-range minLength throws here and is reported as a
                // failure below.
                int minLength = Integer.parseInt(minLengthString);
                // A length equal to minLength passes.
                if (inputLength < minLength) {
                    LOG.error("[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail.");
                    ValidatorUtil
                            .setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name(),
                                    new String[] {minLengthString});
                }
            } catch (NumberFormatException e) {
                LOG.error(
                        "[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. Set minLength {} is not valid.",
                        LogUtils.cleanLog(minLengthString));
                ValidatorUtil
                        .setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name(),
                                new String[] {minLengthString});
            }

        } else {
            // A missing rule map or "minLength" key always fails.
            LOG.error(
                    "[WSF-ParamValidate] MIN_LENGTH_VALIDATOR validate fail. MinLengthValidator:attribute "
                            + "minLength config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.MIN_LENGTH_VALIDATOR.name());
        }
        return result;
    }

}
