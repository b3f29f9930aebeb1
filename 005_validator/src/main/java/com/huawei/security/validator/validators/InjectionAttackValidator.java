/*
 * Screens one input value for malicious content by wrapping it in a CheckInputDetail and handing
 * it to RuleEngineManager.maliciousDataCheck. The optional rule map supplies "datatype", which
 * picks where setBadData places the value (header map, servlet path or parameter map). It also
 * supplies "checktype", a comma-separated list turned into CheckTypeEnum values that is passed to
 * the engine. An engine verdict of invalid and a RuleLoadingException both become an error result
 * tagged INJECTION_ATTACK_VALIDATOR.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.checkengine.RuleEngineManager;
import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.bean.CheckResult;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * InjectionAttackValidator 校验器
 * 调用RuleEngine API进行入参恶意参数校验
 *
 */
public class InjectionAttackValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();
    private static final String KEY_PARAMETER_NAME = "InjectionAttack";
    private static final String ATTRIBUTE_CHECK_TYPE = "checktype";
    private static final String ATTRIBUTE_DATA_TYPE = "datatype";

    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap,
            String errorKey, String errorMessage) {
        // 初始化结果
        ValidatorResult result = new ValidatorResult();

        // 输入参数合法性校验
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                ValidatorEnum.INJECTION_ATTACK_VALIDATOR.name());
            return result;
        }

        // Built with no data type so it serves as the parameter-map default; it is rebuilt below
        // with the configured data type when a rule map is present.
        CheckInputDetail badData = setBadData(inputValidate, null);
        List<CheckTypeEnum> typeList = new ArrayList<>(10);
        // With an empty rule map, the value is checked as a request parameter and the type array
        // passed to the engine stays null.
        if (!EmptyUtils.isEmpty(validateRuleMap)) {
            String checkType = validateRuleMap.get(ATTRIBUTE_CHECK_TYPE);
            String dataType = validateRuleMap.get(ATTRIBUTE_DATA_TYPE);
            badData = setBadData(inputValidate, dataType);
            if (EmptyUtils.hasText(checkType)) {
                // Each entry is trimmed before lookup, so "a, b" yields lookups for "a" and "b"; a
                // blank checktype adds nothing and leaves the list empty.
                String[] types = checkType.split(",");
                for (String type : types) {
                    typeList.add(CheckTypeEnum.getEnumFromString(type.trim()));
                }
            }
        }

        try {
            CheckTypeEnum[] checkTypeEnum = null;
            if (!typeList.isEmpty()) {
                // The empty-array argument only fixes the element type; toArray sizes the returned
                // array to the list.
                checkTypeEnum = typeList.toArray(new CheckTypeEnum[0]);
            }
            CheckResult checkResult = RuleEngineManager.maliciousDataCheck(badData, checkTypeEnum);
            if (!checkResult.isValidateResule()) {
                ValidatorUtil
                    .setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.INJECTION_ATTACK_VALIDATOR.name());
            }
        } catch (RuleLoadingException e) {
            // Failing to load rules is turned into a failed check, so the caller gets an error
            // result instead of the exception.
            ValidatorUtil
                .setErrorResult(result, errorKey, errorMessage, ValidatorEnum.INJECTION_ATTACK_VALIDATOR.name());
        }
        return result;
    }

    /**
     * Puts the value into a one-element array under the key "InjectionAttack"; non-String inputs
     * leave that element null. Data type "head" (trimmed, case-insensitive) fills the header map,
     * "direct" sets the servlet path to the bare value, and anything else, including null, fills
     * the parameter map.
     */
    private <T> CheckInputDetail setBadData(T inputValidate, String dataType) {
        String[] value = new String[1];
        if (inputValidate instanceof String) {
            value[0] = (String) inputValidate;
        }

        CheckInputDetail badData = new CheckInputDetail();
        Map<String, String[]> valueMap = new HashMap<>(1);
        valueMap.put(KEY_PARAMETER_NAME, value);

        if (dataType != null && "head".equalsIgnoreCase(dataType.trim())) {
            badData.setHeaderMap(valueMap);
        } else if (dataType != null && "direct".equalsIgnoreCase(dataType.trim())) {
            badData.setServletPath(value[0]);
        } else {
            badData.setParameterMap(valueMap);
        }
        return badData;
    }
}
