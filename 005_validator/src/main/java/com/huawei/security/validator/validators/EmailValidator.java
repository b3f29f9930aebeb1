package com.huawei.security.validator.validators;

/**
 * 映射正则表达式 EMAIL_REGEXP
 *
 */
public class EmailValidator extends AbstractValidator {
    private static final String EMAIL_REGEXP
            = "^[A-Za-z0-9_\\-\\.\\u4e00-\\u9fa5!#\\$%&'\\*\\+\\-\\/=\\?\\^_`{\\|}~]+\\@[A-Za-z0-9_\\-\\.]+\\.[A-Za-z]{2,8}$";

    /**
     * 返回对应的正则表达式
     */
    @Override
    protected String getReg() {
        return EMAIL_REGEXP;
    }

    /**
     * 返回对应的枚举名
     */
    @Override
    protected String getValidatorName() {
        return "EMAIL_VALIDATOR";
    }
}
