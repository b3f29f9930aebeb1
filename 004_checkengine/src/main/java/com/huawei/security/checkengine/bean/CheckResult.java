package com.huawei.security.checkengine.bean;

/**
 * Result of a check by the rule engine.
 */
public class CheckResult {
    private final boolean validateResule;

    public CheckResult(boolean validateResule) {
        this.validateResule = validateResule;
    }

    public boolean isValidateResule() {
        return validateResule;
    }
}
