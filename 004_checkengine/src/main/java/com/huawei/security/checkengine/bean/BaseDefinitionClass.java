package com.huawei.security.checkengine.bean;

import java.io.Serializable;

/**
 * A rule definition loaded from one rule file: whether it is enabled, the file it came from and what
 * it detects.
 */
public class BaseDefinitionClass implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean enabled;

    private final String identification;

    private final String description;

    public BaseDefinitionClass(boolean enabled, String identification, String description) {
        this.enabled = enabled;
        this.identification = identification;
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getIdentification() {
        return identification;
    }

    public String getDescription() {
        return description;
    }
}
