/*
 * Implements the rule-based XSS check behind the Validator interface. The value is run against
 * every pattern in the XSS rule list, which is loaded once from RuleSelector. The first pattern
 * for which RegExpExecutor.validate returns true ends the check with a failed result coded
 * XSS_ATTACK_VALIDATOR. A null value or an empty rule list also fails, and a value passes only
 * after it clears every pattern.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.coreruleset.RuleSelector;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;

/**
 * XSS攻击校验器
 */
public class XSSValidator implements Validator {
    /**
     * Fetched once at class load and shared by all instances.
     */
    private static final List<String> RULE_ARRAY = RuleSelector.getInstance().getRuleMap().get("XSS");

    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
        String errorKey, String errorMessage) {
        String errorCode = ValidatorEnum.XSS_ATTACK_VALIDATOR.name();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        // No rules means refusal, not an unchecked pass.
        if (EmptyUtils.isEmpty(RULE_ARRAY)) {
            LOG.error("[WSF-ParamValidate] The XSS rule array is empty, so the result is false.");
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        for (String rule : RULE_ARRAY) {
            if (RegExpExecutor.validate(rule, false, inputValidate, true)) {
                LOG.error("[WSF-ParamValidate] XSS_ATTACK_VALIDATOR validate fail.");
                return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
            }
        }
        // Reached only when no pattern fired.
        return new ValidatorResult(true);
    }
}
