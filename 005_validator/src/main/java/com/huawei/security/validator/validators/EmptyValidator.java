/*
 * Fails a value that Spring's StringUtils.isEmpty treats as empty, that is null or "", unless the
 * rule map's "empty" entry allows it.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;
import org.springframework.util.StringUtils;

/**
 * @description 判断输入参数是否为空校验器
 *
 */
public class EmptyValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * inputValidate 输入的入参
     * errorKey用来记录错误的key值
     * errorMessage用来记录错误的message
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey, String errorMessage) {
        ValidatorResult result = new ValidatorResult();
        // The rule map is read without a null check, so callers must always pass a map, even when
        // it is empty.
        String empty = validateRuleMap.get("empty");

        // Empty input fails when the "empty" entry is missing, is empty according to EmptyUtils,
        // or is "false" in any letter case. Any other text, such as "true", lets empty input pass,
        // and non-empty input always passes.
        if (StringUtils.isEmpty(inputValidate) && (EmptyUtils.isEmpty(empty) || "false".equalsIgnoreCase(empty))) {
            LOG.error("[WSF-ParamValidate] EMPTY_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.EMPTY_VALIDATOR.name());
        }
        return result;
    }
}
