/*
 * Builds the main configuration at startup. It first makes sure the user config file exists,
 * restoring it from a backup or creating an empty file. It then reads that file, fills in missing
 * keys from the default file and then from the scene file, and publishes the result to ConfigDao.
 * After that it writes the config back through ConfigUtil, backs it up, and loads the separate
 * page-code report file into ConfigDao. Each load failure is logged and ends that step without
 * throwing.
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
 * Config init logic class.
 *
 */
public class ConfigInitHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ConfigInitHandler.class);

    public static ConfigInitHandler getInstance() {
        return ConfigInitHandlerHolder.INSTANCE;
    }

    private static class ConfigInitHandlerHolder {
        private static final ConfigInitHandler INSTANCE = new ConfigInitHandler();
    }

    /**
     * Init config. Load IcsLite config from File.
     */
    public void init() {
        final File configFile = FileUtils.getFile(ConfigUtil.getConfigFilePath());
        // This check does not report failure to init, so the file may still be missing and the
        // read below can still return null.
        checkFileValidity(configFile);

        final Properties configProps = PropertiesUtils.getPropertiesByFile(configFile);
        // Returning here leaves ConfigDao's main set unset and skips storing, backup and the
        // report config load.
        if (configProps == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "IcsliteConfig Properties load failed.");
            return;
        }
        // Defaults merge before scene values, and setProperty never overwrites an existing key, so
        // the earliest source wins. Example: the user file lacks k, the defaults have k=a and the
        // scene file has k=b; the result is k=a.
        addDefaultConfig(configProps);
        addSceneConfig(configProps);
        // The merged set is published before storeIcsLiteConfig and backupConfigFile run, so both
        // act only after a successful load.
        ConfigDao.getInstance().setConfig(configProps);
        ConfigUtil.storeIcsLiteConfig();
        ConfigUtil.backupConfigFile();
        // Loaded last and on its own, so a failure here leaves the page-code set unset but keeps
        // the main config already in place.
        initUemReportConfig();
    }

    /**
     * Reads the report file without the existence check used for the main file; a missing or
     * unreadable file ends in the logged null branch.
     */
    private void initUemReportConfig(){
        final File uemReportConfigFile = FileUtils.getFile(ConfigUtil.getUemReportConfigFilePath());
        final Properties configProps = PropertiesUtils.getPropertiesByFile(uemReportConfigFile);
        if (configProps == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "UemReportConfigFile Properties load failed.");
            return;
        }
        ConfigDao.getInstance().setUemPageCodeConfig(configProps);
    }

    /**
     * An existing file returns at once. Otherwise the backup is used only when it exists and
     * restoreConfigFile returns true; in every other case an empty file is created.
     */
    private void checkFileValidity(File configFile) {
        if (configFile.exists()) {
            return;
        }
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "user icsLiteConfig.properties file is not exist.");
        final File backupConfigFile = FileUtils.getFile(ConfigUtil.getBackupConfigFilePath());
        if (backupConfigFile.exists() && ConfigUtil.restoreConfigFile()) {
            return;
        }
        createConfigFile(configFile);
    }

    private void addSceneConfig(Properties configProps) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "async scene config. from [{0}]"
                , new Object[]{ConfigUtil.getScenePropertiesFilePath()});
        addConfig(configProps, ConfigUtil.getScenePropertiesFilePath());
    }

    private void addDefaultConfig(Properties configProps) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "async default config. from [{0}]"
                , new Object[]{ConfigUtil.getDefaultConfigFilePath()});
        addConfig(configProps, ConfigUtil.getDefaultConfigFilePath());
    }

    /**
     * Shared by the default and scene merges. An IllegalArgumentException thrown while reading or
     * merging is logged, and keys merged before it stay in configProps.
     */
    private void addConfig(Properties configProps, String newConfigFilePath) {
        final File newConfigFile = FileUtils.getFile(newConfigFilePath);
        try {
            final Properties newConfigProps = PropertiesUtils.getPropertiesByFile(newConfigFile);
            if (newConfigProps == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Load config file properties failed.");
                return;
            }
            newConfigProps.forEach((newKey, newValue) -> setProperty(configProps, newKey, newValue));
        } catch (IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Add config error.", e);
        }
    }

    private void setProperty(Properties configProps, Object newKey, Object newValue) {
        // ObjectUtils.isEmpty is true for null and for empty strings, so blank-free entries such
        // as "k=" are dropped here.
        if (ObjectUtils.isEmpty(newKey) || ObjectUtils.isEmpty(newValue)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                "Add config error, new key or new value object empty.");
            return;
        }
        // Checked before the legality tests, so an existing user value is kept even if the new
        // source offers a different one.
        if (configProps.containsKey(newKey)) {
            return;
        }
        final String strNewKey = newKey.toString();
        final String strNewValue = newValue.toString();
        // Both the key and the value must pass ConfigUtil's checks; one failing half drops the
        // whole entry, and the failure is logged with both halves.
        if (!ConfigUtil.isKeyLegal(strNewKey) || !ConfigUtil.isValueLegal(strNewValue)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Set config error, key or value illegal.key = {0} ,value = {1}",
                    new Object[]{strNewKey, strNewValue});
            return;
        }
        configProps.setProperty(strNewKey, strNewValue);
    }

    private boolean createConfigFile(File configFile){

        try {
            // createNewFile returns false when the file already exists, which is logged as a
            // failure here.
            if( configFile.createNewFile()){
                return true;
            }else {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create icsLiteConfig.properties failed.");
                return false;
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The icsLiteConfig.properties file does not exist and create failed.IOException.");
            return false;
        }

    }

}
