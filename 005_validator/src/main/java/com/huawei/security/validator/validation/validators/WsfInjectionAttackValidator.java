/*
 * Checks one value for malicious content using the rule engine, as configured by the
 * WsfInjectionAttack annotation. initialize stores the datatype, the check-type list and the
 * required flag. isValid handles null first, then uses setBadData to wrap the value as a header, a
 * servlet path or a request parameter. It turns the comma-separated check types into enums and
 * returns the verdict from RuleEngineManager.maliciousDataCheck, treating a rule-loading failure
 * as invalid.
 */
package com.huawei.security.validator.validation.validators;

import com.huawei.security.checkengine.RuleEngineManager;
import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.bean.CheckResult;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.CheckTypeEnum;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.validation.annotation.WsfInjectionAttack;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: WsfInjectionAttackValidator <br>
 *
 */
public class WsfInjectionAttackValidator implements ConstraintValidator<WsfInjectionAttack, Object> {
    /**
     * Key under which the value is stored when it goes into the header map or the parameter map.
     */
    private static final String KEY_PARAMETER_NAME = "InjectionAttack";

    private String datatype;

    private String checkType;

    private boolean required = true;

    @Override
    public void initialize(WsfInjectionAttack wsfInjectionAttack) {
        datatype = wsfInjectionAttack.datatype();
        checkType = wsfInjectionAttack.checktype();
        required = wsfInjectionAttack.required();
    }

    @Override
    public boolean isValid(Object inputValue, ConstraintValidatorContext constraintValidatorContext) {
        // if property is optional and input value is null return true. please set @nullable in input parameter
        if (inputValue == null && !required) {
            return true;
        }

        // if input value is null
        if (inputValue == null) {
            return false;
        }

        CheckInputDetail badData = setBadData(inputValue, datatype);
        List<CheckTypeEnum> typeList = new ArrayList<>(10);

        // For a checktype of "a, b" the split and trim give two names, and each is mapped through
        // CheckTypeEnum.getEnumFromString; with no text the list stays empty.
        if (EmptyUtils.hasText(checkType)) {
            String[] typeArray = checkType.split(",");
            for (String type : typeArray) {
                typeList.add(CheckTypeEnum.getEnumFromString(type.trim()));
            }
        }

        try {
            CheckTypeEnum[] checkTypeEnum = null;
            // An empty list is passed as null rather than as an empty array.
            if (!typeList.isEmpty()) {
                checkTypeEnum = typeList.toArray(new CheckTypeEnum[0]);
            }
            CheckResult checkResult = RuleEngineManager.maliciousDataCheck(badData, checkTypeEnum);
            return checkResult.isValidateResule();
        } catch (final RuleLoadingException ruleLoadingException) {
            return false;
        }
    }

    /**
     * set bad data to CheckInputDetail <br>
     *
     * @param inputValidate input value to validate
     * @param dataType      value location type
     * @param <T>           object type
     * @return CheckInputDetail
     */
    private <T> CheckInputDetail setBadData(T inputValidate, String dataType) {
        // Uses a one-element array because the maps hold String arrays; input that is not a String
        // leaves value[0] null.
        String[] value = new String[1];
        if (inputValidate instanceof String) {
            value[0] = (String) inputValidate;
        }

        CheckInputDetail checkData = new CheckInputDetail();
        Map<String, String[]> valueMap = new HashMap<>(1);
        valueMap.put(KEY_PARAMETER_NAME, value);

        // The datatype is trimmed and compared ignoring case: "head" fills the header map,
        // "direct" sets the servlet path, and any other value, null included, fills the parameter
        // map.
        if (dataType != null && ("head".equalsIgnoreCase(dataType.trim()))) {
            checkData.setHeaderMap(valueMap);
        } else if (dataType != null && ("direct".equalsIgnoreCase(dataType.trim()))) {
            checkData.setServletPath(value[0]);
        } else {
            checkData.setParameterMap(valueMap);
        }
        return checkData;
    }
}
