package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.exception.RuleLoadingException;

/**
 * Loads the rule files of the check engine.
 */
public interface RuleFileLoader {
    /**
     * Loads every rule file.
     *
     * @return the rule files
     * @throws RuleLoadingException if the rule files cannot be read
     */
    RuleFile[] loadRuleFiles() throws RuleLoadingException;
}
