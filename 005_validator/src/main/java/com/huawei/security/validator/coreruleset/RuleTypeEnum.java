/*
 * Names the two rule types, each tied to the property file name that RuleSelector appends to prop/
 * when loading keywords.
 */
package com.huawei.security.validator.coreruleset;

public enum RuleTypeEnum {

    /**
     * SQL.properties
     */
    SQL("SQL.properties"),

    /**
     * XSS.properties
     */
    XSS("XSS.properties");

    private String value;

    RuleTypeEnum(String value) {
        this.value = value;
    }

    /**
     * Get value of enum type
     */
    public String getRuleTypeValue() {
        return value;
    }
}
