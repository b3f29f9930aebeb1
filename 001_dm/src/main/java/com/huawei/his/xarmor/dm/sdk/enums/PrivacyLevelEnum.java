/*
 * Names three privacy levels for personal data, each exposing a string label through
 * getPrivacyLevel; the NON_PERSONAL_DATA label "non-personal_data" mixes a hyphen and an
 * underscore, unlike the other two.
 */
package com.huawei.his.xarmor.dm.sdk.enums;

/**
 * @description: 隐私级别枚举
 */
public enum PrivacyLevelEnum {
    /**
     * 敏感个人数据。
     */
    SENSITIVE_PERSONAL_DATA("sensitive_personal_data"),

    /**
     * 一般个人数据。
     */
    GENERAL_PERSONAL_DATA("general_personal_data"),

    /**
     * 不涉及个人数据。
     */
    NON_PERSONAL_DATA("non-personal_data");

    private final String privacyLevel;

    PrivacyLevelEnum(String privacyLevel) {
        this.privacyLevel = privacyLevel;
    }

    public String getPrivacyLevel() {
        return privacyLevel;
    }
}
