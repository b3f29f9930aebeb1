/*
 * Pairs a rule file's name with its loaded properties; toString returns only the name, so messages
 * and logs show which file is meant.
 */
package com.huawei.security.checkengine.rulefile;

import java.util.Properties;

/**
 * One rule file: its name (path) and its properties.
 */
public class RuleFile {
    /**
     * Set by the constructor only; the filesystem loader passes the file's path here.
     */
    private final String name;

    private final Properties properties;

    public RuleFile(String name, Properties properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return name;
    }
}
