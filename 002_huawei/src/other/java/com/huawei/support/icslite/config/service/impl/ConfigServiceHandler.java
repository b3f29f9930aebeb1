/*
 * Singleton implementation of ConfigService over the in-memory Properties held by ConfigDao. get
 * and getOrSetDefault read that shared object, and getFromFile reloads the config file from disk
 * on each call. set and remove change the shared object and then rewrite the whole file through
 * ConfigUtil.storeIcsLiteConfig. Missing, empty or illegal values come back as the empty string
 * rather than null.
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
 * 配置修改服务
 *
 * */
public class ConfigServiceHandler implements ConfigService {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ConfigServiceHandler.class);

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that happen once.
     */
    private static class ConfigServiceHandlerHolder {
        // 内部类的单例
        private static final ConfigServiceHandler INSTANCE = new ConfigServiceHandler();
    }

    public static ConfigServiceHandler getInstance() {
        return ConfigServiceHandlerHolder.INSTANCE;
    }

    @Override
    public String get(String key) {
        // 1. 获得配置properties对象
        Properties props = ConfigDao.getInstance().getConfig();

        // 2. 得到key对应的value
        Object value = props.get(key);
        // Absent keys and stored values that fail validation both map to the empty string, so
        // callers cannot tell them apart by the return value.
        if (!isValueAvaiable(key, value)) {
            return "";
        }
        return value.toString();
    }

    /**
     * 检查下配置的value是否可用
     *
     * @param key   key
     * @param value value
     * */
    private boolean isValueAvaiable(String key, Object value) {

        // A missing key gives null, and an empty string also counts as empty; both are logged at
        // info level, not as errors.
        if (ObjectUtils.isEmpty(value)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Get config value empty, key = {0}", key);
            return false;
        }

        if (!ConfigUtil.isValueLegal(value.toString())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get config value error, key = {0}", key);
            return false;
        }

        return true;
    }

    @Override
    public String getFromFile(String key) {
        // Reads the disk copy rather than ConfigDao, so the value reflects the last stored file,
        // not ConfigDao's in-memory object.
        File configFile = FileUtils.getFile(ConfigUtil.getConfigFilePath());
        if (!configFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get config value from file error, config file not exist.");
            return "";
        }

        // 1. 获得配置properties对象
        Properties configProps = PropertiesUtils.getPropertiesByFile(configFile);
        if (configProps == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "IcsliteConfig Properties load failed.");
            return "";
        }

        // 2. 得到key对应的value
        Object value = configProps.get(key);
        if (!isValueAvaiable(key, value)) {
            return "";
        }

        return value.toString();
    }

    @Override
    public String getOrSetDefault(String key, String defaultValue) {
        // 1. 获得配置properties对象
        Properties props = ConfigDao.getInstance().getConfig();

        // 2. 得到key对应的value
        Object value = props.get(key);
        // These are the same checks as isValueAvaiable, done inline without logging. When they
        // fail, the default is passed to set; if set rejects it as illegal, nothing is stored, but
        // the default is still returned.
        if (ObjectUtils.isNotEmpty(value) && ConfigUtil.isValueLegal(value.toString())) {
            return value.toString();
        }

        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Get config value empty, set and return new value.key = {0} ,value = {1}", key, defaultValue);

        set(key, defaultValue);

        return defaultValue;
    }

    @Override
    public boolean set(String key, String value) {
        // Both checks run before ConfigDao is touched, so a rejected pair leaves both memory and
        // file unchanged.
        if (!ConfigUtil.isKeyLegal(key) || !ConfigUtil.isValueLegal(value)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Set config error, key or value illegal.key = {0} ,value = {1}", key, value);
            return false;
        }

        // 1.获得配置properties
        Properties props = ConfigDao.getInstance().getConfig();
        if (props == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetConfig Properties failed.");
            return false;
        }

        // 2. 设置需要修改的key
        props.setProperty(key, value);

        // 3. 落盘
        return ConfigUtil.storeIcsLiteConfig();
    }

    /**
     * Only the key is checked. Removing an absent key changes nothing in memory, but the file is
     * still rewritten.
     */
    @Override
    public boolean remove(String key) {
        if (!ConfigUtil.isKeyLegal(key)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Remove config error, key illegal,key = {0} .", key);
            return false;
        }

        // 1.获得配置properties
        Properties props = ConfigDao.getInstance().getConfig();

        // 2. 从config中移除
        props.remove(key);

        // 3. 配置文件修正
        return ConfigUtil.storeIcsLiteConfig();
    }
}
