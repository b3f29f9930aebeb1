package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.validation.annotation.WsfCharBlack;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;

/**
 * description: WsfBlackListValidator. <br>
 * <p>
 *
 */
public class WsfBlackValidator implements ConstraintValidator<WsfCharBlack, Object> {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private boolean required = true;

    private String blackPattern;

    @Override
    public void initialize(WsfCharBlack wsfCharBlack) {
        blackPattern = wsfCharBlack.rule();
        required = wsfCharBlack.required();
    }

    @Override
    public boolean isValid(Object inputValue, ConstraintValidatorContext constraintValidatorContext) {
        // if property is optional and input value is null return true. please set @nullable in input parameter
        if (inputValue == null && !required) {
            return true;
        }

        // if input value is null
        if (inputValue == null || blackPattern == null) {
            return false;
        }

        try {
            // invalid if value matches the black pattern
            return !RegExpExecutor.validate(blackPattern, false, inputValue, true);
        } catch (final PatternSyntaxException ex) {
            LOG.error("[WSF-ParamValidate] The regexp for BlackValidator is wrong. wrong message: {}.",
                LogUtils.cleanLog(ex.getMessage()));
            return false;
        }
    }
}
