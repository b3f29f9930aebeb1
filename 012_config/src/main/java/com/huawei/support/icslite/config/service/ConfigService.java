package com.huawei.support.icslite.config.service;

/**
 * ConfigService, get or set config items into config file.
 *
 */
public interface ConfigService {

    /**
     * get config value from loaded config.
     *
     * @param key config key
     * @return config value
     */
    String get(String key);

    /**
     * get uem report config.
     *
     * @param componentName 组件名
     * @return  组件在uem中的配置
     */
    String getUemReportConfig(String componentName);

    /**
     * get config value from config file, only get from fileSystem.
     *
     * @param key config key
     * @return config value
     */
    String getFromFile(String key);

    /**
     * get config value, if not exist, set default value.
     *
     * @param key config key
     * @param defaultValue defaultValue
     * @return config value
     */
    String getOrSetDefault(String key, String defaultValue);

    /**
     * set config to config file icsLiteConfig.properties.
     *
     * @param key config key
     * @param value config value
     * @return whether success
     */
    boolean set(String key, String value);

    /**
     * remove config from config file icsLiteConfig.properties.
     *
     * @param key config key
     * @return whether success
     */
    boolean remove(String key);
}
