/*
 * Skeleton for migrating one old file into the new config. doMigration loads the old properties
 * file named by oldConfigFilePath, lets the subclass map old keys to new ones in
 * convertOldConfigKeys, then merges the result into the ConfigDao config and writes it to disk.
 * Subclasses set oldConfigFilePath and usually call convertSingleKey for each key, which reads
 * oldConfigProps and fills convertedConfigProps.
 */
package com.huawei.support.icslite.config.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icslite.config.dao.ConfigDao;
import com.huawei.support.icslite.config.util.ConfigUtil;

import java.io.File;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class MigrationHandlerTemplate {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(MigrationHandlerTemplate.class);

    /**
     * 旧配置文件名
     */
    String oldConfigFilePath = "";

    /**
     * 旧配置文件
     */
    Properties oldConfigProps;

    /**
     * 转换完key的配置对象
     */
    Properties convertedConfigProps = new Properties();

    /**
     * 旧配置文件加载
     */
    protected void loadOldConfig() {
        File configFile = FileUtils.getFile(oldConfigFilePath);
        if (!configFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Migration old config error. old configFile not exist.");
            // A missing file leaves oldConfigProps empty, and the later steps still run.
            oldConfigProps = new Properties();
            return;
        }
        oldConfigProps = PropertiesUtils.getPropertiesByFile(configFile);
    }

    /**
     * 转化所有的旧配置的key
     */
    protected abstract void convertOldConfigKeys();

    /**
     * 保存转化后的配置
     */
    protected void saveConvertedConfig() {
        // When no key was converted there is nothing to merge, so the config file is not
        // rewritten.
        if (convertedConfigProps.isEmpty()) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Migration old config , convertedConfigProps empty.");
            return;
        }
        ConfigDao.getInstance().addConfig(convertedConfigProps);
        ConfigUtil.storeIcsLiteConfig();
    }

    /**
     * 模板方法
     */
    protected final void doMigration() {
        // Only the file name is logged: the greedy pattern drops everything up to the last
        // backslash, so C:\a\old.properties is logged as old.properties.
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Do config migration , oldConfigFile is {0} .", oldConfigFilePath.replaceAll("^.*\\\\", ""));
        loadOldConfig();
        convertOldConfigKeys();
        saveConvertedConfig();
    }

    /**
     * 转化单个key
     *
     * @param oldKey oldKey
     * @param newKey newKey
     */
    protected void convertSingleKey(String oldKey, String newKey) {
        // 1. 得到旧值
        String value = oldConfigProps.getProperty(oldKey);
        // A missing key gives null, which isValueLegal rejects as blank, so absent keys are
        // skipped; values of 1000 or more characters are skipped too.
        if (!ConfigUtil.isValueLegal(value)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Config migration , convertSingleKey error,old value illegal ,value = {0}", value);
            return;
        }

        // 2. 设置新key和value
        if (StringUtils.isNotBlank(value)) {
            // 只有新值不为空的时候才转换,否则后验逻辑会因key不存在而取默认值
            convertedConfigProps.remove(oldKey);
            // The value is copied unchanged and only the key changes, e.g. old key a with value x
            // becomes new key b with value x.
            convertedConfigProps.setProperty(newKey, value);
        }
    }
}
