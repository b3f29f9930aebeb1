/*
 * Holds a map of validator attribute values; the getter and setter pass the HashMap reference
 * through without copying it.
 */
package com.huawei.security.validator.bean;

import java.util.HashMap;

/**
 * 取到所有validator属性值
 */
public class ValidatorBean {
    private HashMap<String, String> validatorAttributeValue;

    public HashMap<String, String> getValidatorAttributeValue() {
        return validatorAttributeValue;
    }

    public void setValidatorAttributeValue(HashMap<String, String> validatorAttributeValue) {
        this.validatorAttributeValue = validatorAttributeValue;
    }
}
