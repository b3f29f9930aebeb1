/*
 * Keeps two process-wide Properties sets behind a lazily created single instance: the main
 * configuration and a separate page-code set. The setters replace a whole Properties object, while
 * addConfig merges keys into the current main set. setConfig must therefore have stored a main set
 * before addConfig has anything to merge into.
 */
package com.huawei.support.icslite.config.dao;

import java.util.Properties;

public class ConfigDao {
    private final ConfigData configData = new ConfigData();

    private final ConfigData uemPageCodeConfigData = new ConfigData();

    /**
     * Holder
     *
     */
    private static class ConfigDaoHandler {
        /**
         * The holder class is loaded only on the first getInstance call, so the single instance is
         * created lazily, and class loading makes that creation thread-safe.
         */
        private static final ConfigDao INSTANCE = new ConfigDao();
    }

    /**
     * Get instance.
     *
     * @return ConfigDao instance
     */
    public static ConfigDao getInstance() {
        return ConfigDaoHandler.INSTANCE;
    }


    /**
     * Add config properties to dao.
     *
     * @param newConfigProps new config properties
     */
    public void addConfig(Properties newConfigProps) {
        final Properties configDataProps = configData.getConfigProps();
        // putAll overwrites keys that already exist. It mutates the same object that getConfig
        // hands out, so every holder of that reference sees the merged keys.
        configDataProps.putAll(newConfigProps);
    }

    public Properties getConfig() {
        // Returns the stored object itself, so changes made by a caller act on the shared
        // configuration.
        return configData.getConfigProps();
    }

    public Properties getUemPageCodeConfig(){
        return this.uemPageCodeConfigData.getConfigProps();
    }

    public void setConfig(Properties configProps) {
        this.configData.setConfigProps(configProps);
    }

    public void setUemPageCodeConfig(Properties configProps) {
        this.uemPageCodeConfigData.setConfigProps(configProps);
    }
}
