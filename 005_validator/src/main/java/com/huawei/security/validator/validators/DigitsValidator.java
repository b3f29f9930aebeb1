/*
 * Requires one or more ASCII digits and nothing else, using the shared AbstractValidator flow;
 * "0042" passes, while "4.2" or an empty string fails.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;

/**
 * 数字校验器
 *
 */
public class DigitsValidator extends AbstractValidator {
    private static final String DIGITS_REGEXP = "^\\d+$";

    /**
     * 返回对应的正则表达式
     */
    @Override
    protected String getReg() {
        return DIGITS_REGEXP;
    }

    /**
     * 返回对应的枚举名
     */
    @Override
    protected String getValidatorName() {
        return ValidatorEnum.DIGITS_VALIDATOR.name();
    }
}
