/*
 * Requires an identifier shape: a letter or underscore first, then letters, digits or underscores.
 * "_id2" passes and "2id" fails, and results are tagged ALPHA_VALIDATOR.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;

/**
 * 映射正则表达式 ALPHA_REGEXP
 * 定义了getVaildatorName()方法返回实现子类所处的规则
 *
 */
public class AlphaValidator extends AbstractValidator {
    private static final String ALPHA_REGEXP = "^([a-zA-Z_]([a-zA-Z0-9_])*)$";

    /**
     * 返回对应的正则表达式
     */
    @Override
    protected String getReg() {
        return ALPHA_REGEXP;
    }

    /**
     * 返回对应的枚举名
     */
    @Override
    protected String getValidatorName() {
        return ValidatorEnum.ALPHA_VALIDATOR.name();
    }
}
