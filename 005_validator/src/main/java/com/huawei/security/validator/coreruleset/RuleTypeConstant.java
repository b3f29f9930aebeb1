/*
 * Holds the SQL and XSS keyword file names as string constants; the private constructor blocks
 * instances.
 */
package com.huawei.security.validator.coreruleset;

public class RuleTypeConstant {

    /**
     * keyword configuration file
     */
    public static final String RULE_TYPE_SQL = "SQL.properties";

    public static final String RULE_TYPE_XSS = "XSS.properties";

    private RuleTypeConstant() {

    }
}
