/*
 * Orders security classifications from TOP_SECRET down to PUBLICITY, each with a string label from
 * getSecurityLevel; the labels follow the constant names except PUBLICITY, whose label is
 * "public".
 */
package com.huawei.his.xarmor.dm.sdk.enums;

/**
 * @description: 安全级别枚举
 */
public enum SecurityLevelEnum {
    /**
     * 绝密。
     */
    TOP_SECRET("top_secret"),

    /**
     * 机密。
     */
    SECRET("secret"),

    /**
     * 秘密。
     */
    CONFIDENTIAL("confidential"),

    /**
     * 内部。
     */
    INTERNAL("internal"),

    /**
     * 公开。
     */
    PUBLICITY("public");

    private final String securityLevel;

    SecurityLevelEnum(String securityLevel) {
        this.securityLevel = securityLevel;
    }

    public String getSecurityLevel() {
        return securityLevel;
    }
}
