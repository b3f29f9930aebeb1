/*
 * Builds the startup configuration. init makes sure the user config file exists and loads it, then
 * fills in only the keys it lacks, first from the default file and then from the scene file. It
 * then caches the result in ConfigDao and saves it through ConfigUtil. Keys already in the user
 * file win over both sources, and a key found in both the default and scene files takes the
 * default value, because that file is merged first.
 */
package com.huawei.support.icslite.config.init;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icslite.config.dao.ConfigDao;
import com.huawei.support.icslite.config.util.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 功能描述 配置文件初始化
 */
public class ConfigInitHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ConfigInitHandler.class);

    private static class ConfigInitHandlerHolder {
        private static final ConfigInitHandler INSTANCE = new ConfigInitHandler();
    }

    /**
     * 获取单例对象
     *
     * @return instance
     */
    public static ConfigInitHandler getInstance() {
        return ConfigInitHandlerHolder.INSTANCE;
    }

    /**
     * 配置文件初始化,检查配置文件是否存在，不存在进行创建，加载默认配置信息和场景信息
     */
    public void init() {
        File configFile = FileUtils.getFile(ConfigUtil.getConfigFilePath());
        if (!configFile.exists()) {
            // 配置文件不存在
            createConfigFile(configFile);
        }
        Properties configProps = PropertiesUtils.getPropertiesByFile(configFile);
        // If loading fails, init stops here: ConfigDao keeps whatever it held before and nothing
        // is saved.
        if (configProps == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "IcsliteConfig Properties load failed.");
            return;
        }
        // 加载默认配置文件
        addDefaultConfig(configProps);
        // 加载场景配置文件
        addSceneConfig(configProps);
        //缓存到配置信息里面
        ConfigDao.getInstance().setConfig(configProps);
        // 保存一次配置信息
        ConfigUtil.storeIcsLiteConfig();
    }

    private void addSceneConfig(Properties configProps) {
        addConfig(configProps, ConfigUtil.getScenePropertiesFilePath());
    }

    private void addDefaultConfig(Properties configProps) {
        addConfig(configProps, ConfigUtil.getDefaultConfigFilePath());
    }

    /**
     * A file that fails to load is logged and leaves configProps unchanged. An
     * IllegalArgumentException during loading or merging is logged, and entries copied before it
     * stay in place.
     */
    private void addConfig(Properties configProps, String newConfigFilePath) {
        File newConfigFile = FileUtils.getFile(newConfigFilePath);
        try {
            Properties newConfigProps = PropertiesUtils.getPropertiesByFile(newConfigFile);
            if (newConfigProps == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Load config file properties failed.");
                return;
            }
            newConfigProps.forEach((newKey, newValue) -> setProperty(configProps, newKey, newValue));
        } catch (IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Add conifg error.", e);
        }
    }

    private void setProperty(Properties configProps, Object newKey, Object newValue) {
        // ObjectUtils.isEmpty is true for null and for an empty string, so blank keys or values
        // are skipped with a log entry.
        if (ObjectUtils.isEmpty(newKey) || ObjectUtils.isEmpty(newValue)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Add config error, new key or new value object empty.");
            return;
        }
        // Existing keys are never overwritten. If the user file has system.http.port=8080 and the
        // default file lists another port, 8080 stays.
        if (configProps.containsKey(newKey)) {
            return;
        }
        String strNewKey = newKey.toString();
        String strNewValue = newValue.toString();
        // Pairs rejected by ConfigUtil's key or value checks are logged and dropped, not stored.
        if (!ConfigUtil.isKeyLegal(strNewKey) || !ConfigUtil.isValueLegal(strNewValue)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Set config error, key or value illegal." +
                    "key = {0} ,value = {1}", strNewKey, strNewValue);
            return;
        }
        configProps.setProperty(strNewKey, strNewValue);
    }

    /**
     * 创建配置文件
     *
     * @param configFile 配置文件file对象
     * @return true:创建成功  false:创建失败
     */
    private boolean createConfigFile(File configFile) {
        try {
            // createNewFile returns false when the file already exists, which is logged as a
            // failure.
            if (configFile.createNewFile()) {
                return true;
            } else {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create icsLiteConfig.properties failed.");
                return false;
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "The icsLiteConfig.properties file does not exist and create failed.IOException.");
            return false;
        }
    }

}
