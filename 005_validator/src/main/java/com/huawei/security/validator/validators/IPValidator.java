/*
 * Checks that an input is an IP address and records any failure in a new ValidatorResult. A null
 * input is always an error, a String is passed to IPUtil.checkIP, and the result is returned as
 * constructed when that check passes.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.IPUtil;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * IPValidator 校验器
 * 判断IP地址是否正确
 *
 */
public class IPValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
        String errorKey, String errorMessage) {
        // 初始化结果
        ValidatorResult result = new ValidatorResult();

        // 输入参数合法性校验
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            // The rule map is not read by this validator; every error it records carries the
            // IP_VALIDATOR name.
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.IP_VALIDATOR.name());
            return result;
        }

        // Only String inputs are checked; any other non-null object skips the IPUtil check and
        // gets the result as constructed.
        if (inputValidate instanceof String) {
            if (!IPUtil.checkIP(String.valueOf(inputValidate))) {
                LOG.error("[WSF-ParamValidate] {} validate fail.", ValidatorEnum.IP_VALIDATOR);
                ValidatorUtil.setErrorResult(result, errorKey, errorMessage, ValidatorEnum.IP_VALIDATOR.name());
                return result;
            }
        }

        return result;
    }
}
