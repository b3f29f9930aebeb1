package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.bean.BaseDefinitionClass;
import com.huawei.security.checkengine.exception.RuleLoadingException;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the rule definitions parsed from the files of a rule file loader, by file name.
 */
public abstract class BaseDefinitionContainer {
    protected final RuleFileLoader ruleFileLoader;

    protected final Map<String, BaseDefinitionClass> definitionMap = new HashMap<>();

    protected BaseDefinitionContainer(RuleFileLoader ruleFileLoader) {
        this.ruleFileLoader = ruleFileLoader;
    }

    /**
     * Loads and parses the rule files into definitionMap.
     *
     * @throws RuleLoadingException if a rule file cannot be loaded or is illegal
     */
    public abstract void parseDefinitions() throws RuleLoadingException;
}
