/*
 * Keeps one shared ConfigData for the process, reached through getInstance. setConfig replaces its
 * whole Properties, addConfig copies entries into the current one, and getConfig hands back
 * whatever ConfigData holds.
 */
package com.huawei.support.icslite.config.dao;

import java.util.Properties;

/**
 * 配置信息dao，提供配置信息的存取操作。
 */
public class ConfigDao {

    private ConfigData configData = new ConfigData();

    /**
     * 单例持有类
     */
    private static class ConfigDaoHandler {
        /**
         * The JVM initializes this holder class on the first getInstance call, so exactly one
         * ConfigDao is built, lazily.
         */
        private static final ConfigDao INSTANCE = new ConfigDao();
    }

    /**
     * 获取instance实例
     *
     * @return ConfigDao
     */
    public static ConfigDao getInstance() {
        return ConfigDaoHandler.INSTANCE;
    }

    /**
     * 添加配置信息
     *
     * @param newConfigProps 配置文件新增对象
     */
    public void addConfig(Properties newConfigProps) {
        Properties configDataProps = configData.getConfigProps();
        // put overwrites keys that are already present, so incoming values win here.
        newConfigProps.forEach(configDataProps::put);
    }

    /**
     * 设置配置信息
     *
     * @param configProps 全量重置配置内容
     */
    public void setConfig(Properties configProps) {
        configData.setConfigProps(configProps);
    }

    /**
     * 获取配置信息
     *
     * @return 配置文件对象
     */
    public Properties getConfig() {
        return configData.getConfigProps();
    }
}
