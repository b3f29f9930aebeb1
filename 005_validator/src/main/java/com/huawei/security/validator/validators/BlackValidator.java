/*
 * Applies a deny-list regular expression taken from the rule map's "rule" entry. The result starts
 * as ValidatorResult(true). A null input, a missing map or rule, and a match each record the
 * BLACK_VALIDATOR error on that result. An invalid pattern instead returns a separate result built
 * by ValidatorUtil.getResult.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;

/**
 * @description 基于配置正则规则的黑名单校验器
 *
 */
public class BlackValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * inputValidate 输入的入参
     * errorKey用来记录错误的key值
     * errorMessage用来记录错误的message
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey, String errorMessage) {
        ValidatorResult result = new ValidatorResult(true);
        String errorCode = ValidatorEnum.BLACK_VALIDATOR.name();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        // This check comes before the rule is read, so missing configuration fails the value
        // instead of throwing on a null map.
        if (validateRuleMap == null || validateRuleMap.get("rule") == null) {
            LOG.error("[WSF-ParamValidate] BlackValidator:attribute rule config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        String expression = validateRuleMap.get("rule");

        try {
            // A true result means the input hit the deny pattern, so the result is marked failed;
            // no match leaves the initial result untouched.
            boolean validateResult = RegExpExecutor.validate(expression, false, inputValidate, true);
            if (validateResult) {
                LOG.error("[WSF-ParamValidate] BLACK_VALIDATOR validate fail.");
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            }
        } catch (PatternSyntaxException ex) {
            LOG.error("[WSF-ParamValidate] The regexp for BlackValidator is wrong. wrong message: {}.",
                    LogUtils.cleanLog(ex.getMessage()));
            // A malformed pattern returns a newly built result rather than the one prepared above.
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        return result;
    }

}
