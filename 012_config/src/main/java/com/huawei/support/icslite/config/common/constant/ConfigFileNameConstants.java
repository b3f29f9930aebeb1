package com.huawei.support.icslite.config.common.constant;

/**
 * 功能描述 配置文件名称常量类
 *
 */
public interface ConfigFileNameConstants {
    String CONFIG_FILE_NAME = "icsLiteConfig.properties";
    String UEM_REPORT_CONFIG_FILE_NAME = "uemPageCodeConfig.properties";
    /**
     * Derived from CONFIG_FILE_NAME, so it resolves to icsLiteConfig.properties.backup and follows
     * any rename of that name.
     */
    String BACKUP_CONFIG_FILE_NAME = CONFIG_FILE_NAME + ".backup";
    String DEFAULT_CONFIG_FILE_NAME = "icsLiteDefaultConfig.properties";
    String SCENE_PROPERTIES_FILE_NAME = "liteScene.properties";
}
