package com.huawei.support.icslite.config.common.constant;

/**
 * 功能描述：配置文件文件名称常量
 */
public interface ConfigFileNameConstants {

    /**
     * 默认配置文件名称
     */
    String DEFAULT_CONFIG_FILE_NAME = "icsLiteDefaultConfig.properties";

    /**
     * 场景配置文件名称
     */
    String SCENE_PROPERTIES_FILE_NAME = "liteScene.properties";

    /**
     * 应用配置文件名称
     */
    String CONFIG_FILE_NAME = "icsLiteConfig.properties";
}
