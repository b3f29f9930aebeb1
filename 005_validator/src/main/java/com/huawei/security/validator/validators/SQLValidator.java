/*
 * Rejects a value when any of the regular-expression rules filed under "SQL" in the shared
 * RuleSelector reports a hit on it; null input or an empty rule list also fails.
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
 * SQL注入校验器
 */
public class SQLValidator implements Validator {
    /**
     * Fetched once when the class initialises and shared by every instance.
     */
    private static final List<String> RULE_ARRAY = RuleSelector.getInstance().getRuleMap().get("SQL");

    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
        String errorKey, String errorMessage) {
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            String errorCode = ValidatorEnum.SQL_ATTACK_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        // With no rules nothing can be checked, so every input fails rather than passes.
        if (EmptyUtils.isEmpty(RULE_ARRAY)) {
            LOG.error("[WSF-ParamValidate] The SQL rule array is empty, so the result is false.");
            String errorCode = ValidatorEnum.SQL_ATTACK_VALIDATOR.name();
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        // Rules run in list order, and the first for which RegExpExecutor.validate returns true
        // ends the loop with the SQL_ATTACK_VALIDATOR error. Only when none does is a new passing
        // result returned.
        for (String rule : RULE_ARRAY) {
            boolean validateResult = RegExpExecutor.validate(rule, false, inputValidate,
                true);
            if (validateResult) {
                LOG.error("[WSF-ParamValidate] SQL_ATTACK_VALIDATOR validate fail.");
                String errorCode = ValidatorEnum.SQL_ATTACK_VALIDATOR.name();
                return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
            }
        }
        return new ValidatorResult(true);
    }
}
