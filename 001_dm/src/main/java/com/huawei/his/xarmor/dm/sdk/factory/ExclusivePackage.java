/*
 * Marker prefix for lines the masking factory passes through unmasked.
 */
package com.huawei.his.xarmor.dm.sdk.factory;

/**
 * 在调用脱敏组件方法前，需要先加上这个包名，防止多次调用脱敏组件方法
 */
public class ExclusivePackage {

    public static final String EXCLUSIVE_PACKAGE = "[com.huawei.his.xarmor.dm.sdk] ";
}
