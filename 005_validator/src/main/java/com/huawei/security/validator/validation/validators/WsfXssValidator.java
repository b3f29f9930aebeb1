/*
 * Rejects a value when any XSS rule pattern from the shared RuleSelector matches it. The list is
 * read once under the key "XSS" and shared by all instances. Unlike the SQL validator, this one
 * accepts any Object and passes it to RegExpExecutor unchanged.
 */
package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.coreruleset.RuleSelector;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.validation.annotation.WsfXss;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.List;

/**
 * xss攻击校验器
 *
 */
public class WsfXssValidator implements ConstraintValidator<WsfXss, Object> {
    private static final List<String> XSS_RULE_ARRAY = RuleSelector.getInstance().getRuleMap().get("XSS");
    private boolean required = true;

    @Override
    public void initialize(WsfXss wsfXss) {
        this.required = wsfXss.required();
    }


    @Override
    public boolean isValid(Object input, ConstraintValidatorContext constraintValidatorContext) {
        if (input == null && !required) {
            return true;
        }
        if (input == null) {
            return false;
        }
        // 黑校验逻辑
        for (String rule : XSS_RULE_ARRAY) {
            boolean validateResult = RegExpExecutor.validate(rule, false, input, true);
            if (validateResult) {
                return false;
            }
        }
        return true;
    }
}
