/*
 * Rejects a String when any SQL rule pattern from the shared RuleSelector matches it. The rule
 * list is fetched once per class under the key "SQL" and reused by every instance and call. After
 * the null gate, isValid stops at the first matching rule.
 */
package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.coreruleset.RuleSelector;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.validation.annotation.WsfSql;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.List;

/**
 * sql注入攻击校验器
 *
 */
public class WsfSqlValidator implements ConstraintValidator<WsfSql, String> {
    private static final List<String> SQL_RULE_ARRAY = RuleSelector.getInstance().getRuleMap().get("SQL");
    private boolean required = true;

    @Override
    public void initialize(WsfSql wsfSql) {
        this.required = wsfSql.required();
    }

    @Override
    public boolean isValid(String input, ConstraintValidatorContext constraintValidatorContext) {
        if (input == null && !required) {
            return true;
        }
        if (input == null) {
            return false;
        }

        // A value passes only if no rule matches, so an empty rule list accepts every non-null
        // input.
        for (String rule : SQL_RULE_ARRAY) {
            boolean validateResult = RegExpExecutor.validate(rule, false, input, true);
            if (validateResult) {
                return false;
            }
        }
        return true;
    }


}
