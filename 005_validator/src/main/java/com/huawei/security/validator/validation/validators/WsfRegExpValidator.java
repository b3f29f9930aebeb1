/*
 * Validates a value against one regular expression from the annotation, read either as an allow
 * rule or as a deny rule. initialize stores the pattern, the case flag, the deny-mode flag and
 * required. isValid applies the null gate, runs RegExpExecutor, and turns a pattern syntax error
 * into a logged false.
 */
package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.validation.annotation.WsfRegExp;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;

/**
 * 基于正则表达式校验器
 *
 */
public class WsfRegExpValidator implements ConstraintValidator<WsfRegExp, Object> {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private String rule;

    private boolean isCaseSensitive;

    private boolean isBlackListCheck;

    private boolean required = true;

    @Override
    public void initialize(WsfRegExp wsfRegExp) {
        this.rule = wsfRegExp.rule();
        isCaseSensitive = wsfRegExp.caseSensitive();
        this.isBlackListCheck = wsfRegExp.isBlackListCheck();
        required = wsfRegExp.required();
    }

    @Override
    public boolean isValid(Object input, ConstraintValidatorContext constraintValidatorContext) {
        if (input == null && !required) {
            return true;
        }
        if (input == null) {
            return false;
        }

        try {
            boolean validateSuccess = RegExpExecutor.validate(rule, isCaseSensitive, input, false);
            // 黑名单命中或白名单未命中时校验失败
            if (this.isBlackListCheck == validateSuccess) {
                LOG.error("[WSF-ParamValidate]  @WsfRegExp validate fail.");
                return false;
            }
            return true;
        } catch (PatternSyntaxException ex) {
            // The exception text goes through LogUtils.cleanLog before it is written to the log.
            LOG.error("[WSF-ParamValidate] The rule for @WsfRegExp is wrong. wrong message: {}.",
                    LogUtils.cleanLog(ex.getMessage()));
            return false;
        }
    }
}
