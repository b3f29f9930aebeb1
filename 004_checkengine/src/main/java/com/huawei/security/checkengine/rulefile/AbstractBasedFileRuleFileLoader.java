package com.huawei.security.checkengine.rulefile;

import java.util.Locale;

/**
 * Rule file loader reading from a path (a classpath zip or a folder); rule files end with ".ce".
 */
public abstract class AbstractBasedFileRuleFileLoader implements RuleFileLoader {
    /**
     * Suffix of rule files.
     */
    protected static final String RULE_FILE_SUFFIX = ".ce";

    protected String path;

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Whether the name is a rule file name.
     *
     * @param fileName file or entry name
     * @return true if it ends with ".ce", in any case
     */
    protected boolean isMatchingSuffix(String fileName) {
        return fileName.toLowerCase(Locale.ENGLISH).endsWith(RULE_FILE_SUFFIX);
    }
}
