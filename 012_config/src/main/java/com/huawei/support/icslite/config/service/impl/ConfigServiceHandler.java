/*
 * Reads and writes configuration entries held as Properties through one shared instance. get and
 * getOrSetDefault read ConfigDao's config Properties, getUemReportConfig reads ConfigDao's
 * page-code Properties, and getFromFile parses the config file from disk on each call. Every read
 * applies the same emptiness and legality check and returns an empty string for a rejected value.
 * Writes change ConfigDao's Properties first, then ConfigUtil saves them to the config file; set
 * also refreshes the backup copy afterwards.
 */
package com.huawei.support.icslite.config.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icslite.config.dao.ConfigDao;
import com.huawei.support.icslite.config.service.ConfigService;
import com.huawei.support.icslite.config.util.ConfigUtil;

import java.io.File;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * ConfigServiceHandler, get or set config items into config file.
 *
 */
public class ConfigServiceHandler implements ConfigService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ConfigServiceHandler.class);

    /**
     * 单例获取方法.
     *
     * @return  configServiceHandler
     */
    public static ConfigServiceHandler getInstance() {
        // The holder class is loaded, and the instance built, on the first call only; JVM class
        // initialization makes that happen once even across threads.
        return ConfigServiceHandlerHolder.INSTANCE;
    }

    /**
     * 根据key获取配置的值.
     *
     * @param key config key
     * @return  配置的值
     */
    @Override
    public String get(String key) {
        Properties props = ConfigDao.getInstance().getConfig();
        Object value = props.get(key);
        // A missing key and a rejected value both give "", so callers cannot tell them apart.
        if (!isValueAvaiable(key, value)) {
            return "";
        }
        return value.toString();
    }

    @Override
    public String getUemReportConfig(String componentName) {
        Properties props = ConfigDao.getInstance().getUemPageCodeConfig();
        Object value = props.get(componentName);
        if (!isValueAvaiable(componentName, value)) {
            return "";
        }
        return value.toString();
    }

    /**
     * Gate for every read: null or empty is logged at info level. A blank value, one of 1000 or
     * more characters, or one rejected by XSS validation is logged as an error. For example, a
     * 1000-character value fails here.
     */
    private boolean isValueAvaiable(String key, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER,"Get config value empty, key = {0}", key);
            return false;
        }
        if (!ConfigUtil.isValueLegal(value.toString())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get config value error, key = {0}", key);
            return false;
        }
        return true;
    }

    /**
     * get config value from config file, only get from fileSystem.
     *
     * @param key config key
     * @return config value
     */
    @Override
    public String getFromFile(String key) {
        // This bypasses ConfigDao, so the result reflects the file as it is now rather than the
        // Properties ConfigDao holds.
        File configFile = FileUtils.getFile(ConfigUtil.getConfigFilePath());
        if (!configFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get config value from file error, config file not exist.");
            return "";
        }
        Properties configProps = PropertiesUtils.getPropertiesByFile(configFile);
        if (configProps == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "IcsliteConfig Properties load failed.");
            return "";
        }
        Object value = configProps.get(key);
        if (!isValueAvaiable(key, value)) {
            return "";
        }
        return value.toString();
    }

    @Override
    public String getOrSetDefault(String key, String defaultValue) {
        Properties props = ConfigDao.getInstance().getConfig();
        Object value = props.get(key);
        // Same test as isValueAvaiable without its logging, so an illegal stored value is also
        // replaced by the default.
        if (ObjectUtils.isEmpty(value) || !ConfigUtil.isValueLegal(value.toString())) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Get config value empty, set and return new value."
                + "key = {0} ,value = {1}", key, defaultValue);
            set(key, defaultValue);
            // defaultValue is returned whether or not set stored it; a blank or illegal default is
            // returned but not saved.
            return defaultValue;
        }
        return value.toString();
    }

    @Override
    public boolean set(String key, String value) {
        // Keys must be non-blank, under 100 characters, and only letters, digits and dots. For
        // example, "a_b" is rejected for its underscore.
        if (!ConfigUtil.isKeyLegal(key) || !ConfigUtil.isValueLegal(value)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Set config error, key or value illegal."
                + "key = {0} ,value = {1}", key, value);
            return false;
        }
        Properties props = ConfigDao.getInstance().getConfig();
        if (props == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetConfig Properties failed.");
            return false;
        }
        // 更新map
        props.setProperty(key, value);

        // storeIcsLiteConfig writes the Properties it gets from ConfigDao, so the entry is placed
        // there first. The file is written before the backup so the backup copies the new content.
        boolean storeResult = ConfigUtil.storeIcsLiteConfig();

        // icsConfig文件内容改变后需要备份文件
        ConfigUtil.backupConfigFile();

        // Only the store result is returned; a failed backup is just logged by ConfigUtil.
        return storeResult;
    }

    @Override
    public boolean remove(String key) {
        if (!ConfigUtil.isKeyLegal(key)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Remove config error, key illegal," + "key = {0} .", key);
            return false;
        }
        Properties props = ConfigDao.getInstance().getConfig();
        // Removing an absent key is not an error; the file is still rewritten and its store result
        // returned.
        props.remove(key);
        return ConfigUtil.storeIcsLiteConfig();
    }

    private static class ConfigServiceHandlerHolder {
        private static final ConfigServiceHandler INSTANCE = new ConfigServiceHandler();
    }

}
