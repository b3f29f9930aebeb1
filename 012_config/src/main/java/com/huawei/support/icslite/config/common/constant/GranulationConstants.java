package com.huawei.support.icslite.config.common.constant;

/**
 * 定制配置常量类
 *
 */
public interface GranulationConstants {
    /**
     * 定制版本名称
     */
    String SI_CARRIER = "XLite";

    /**
     * 默认版本名称
     */
    String HIS_CARRIER = "ICS Lite";
}
