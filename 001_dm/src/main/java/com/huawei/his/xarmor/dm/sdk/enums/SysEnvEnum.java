/*
 * Lists the system environments, each mapped to the lowercase label from getEnvType; HIS_OP is the
 * only one whose label, "his-op", uses a hyphen.
 */
package com.huawei.his.xarmor.dm.sdk.enums;

/**
 * @description: 系统环境枚举
 */
public enum SysEnvEnum {
    /**
     * his-op
     */
    HIS_OP("his-op"),

    /**
     * his
     */
    HIS("his"),

    /**
     * heds
     */
    HEDS("heds"),

    /**
     * beta
     */
    BETA("beta"),

    /**
     * pro
     */
    PRO("pro");

    private final String envType;

    SysEnvEnum(String envType) {
        this.envType = envType;
    }

    public String getEnvType() {
        return envType;
    }
}
