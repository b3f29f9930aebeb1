/*
 * Base for validators that each come down to one case-sensitive regular expression. Subclasses
 * supply the pattern through getReg and an error code through getValidatorName, and inputValidate
 * runs the shared flow. A null input or a failed match writes the error key, message and code onto
 * a fresh ValidatorResult. The rule map is never read.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * 抽象校验器
 *
 */
public abstract class AbstractValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * inputValidate 输入的入参
     * errorKey用来记录错误的key值
     * errorMessage用来记录错误的message
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey, String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, getValidatorName());
            return result;
        }

        boolean validateResult = RegExpExecutor.validate(getReg(), true, inputValidate, false);
        if (!validateResult) {
            LOG.error("[WSF-ParamValidate] {} validate fail.", getValidatorName());
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, getValidatorName());
        }
        return result;
    }

    /**
     * 根据每个不同的子类返回对应的RegExp表达式
     *
     * @return String
     */
    protected abstract String getReg();

    /**
     * 根据每个子类各自重写实现获取对应的枚举名
     *
     * @return 设置为空字符串
     */
    protected String getValidatorName() {
        // A subclass that does not override this reports an empty string as its error code in both
        // results and log lines.
        return "";
    }
}
