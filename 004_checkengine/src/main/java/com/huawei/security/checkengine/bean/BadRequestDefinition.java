package com.huawei.security.checkengine.bean;

/**
 * A rule definition whose patterns mark a request value or an uploaded file as an attack.
 */
public class BadRequestDefinition extends RequestDefinition {
    private static final long serialVersionUID = 1L;

    public BadRequestDefinition(boolean enabled, String identification, String description) {
        super(enabled, identification, description);
    }
}
