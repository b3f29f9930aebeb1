package com.huawei.support.icslite.config.util;

import com.huawei.security.validator.validators.XSSValidator;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.common.constant.ConfigFileNameConstants;
import com.huawei.support.icslite.config.dao.ConfigDao;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * config operate util.
 *
 */
public class ConfigUtil {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ConfigUtil.class);
    /**
     * Both limits are exclusive: keys may have up to 99 characters and values up to 999.
     */
    private static final int MAX_LEGAL_KEY_LENGTH = 100;
    private static final int MAX_LEGAL_VALUE_LENGTH = 1000;
    private static final XSSValidator XSS_VALIDATOR = new XSSValidator();

    /**
     * backup config file.
     *
     */
    public static void backupConfigFile() {
        // 发生变化需要保存一份，备份文件
        try {
            // Overwrites any previous backup. A failure is only logged, so callers cannot tell it
            // happened.
            FileUtils.copyFile(FileUtils.getFile(getConfigFilePath()),
                FileUtils.getFile(getBackupConfigFilePath()));
        } catch (IOException exception) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "backup config file fail.", exception);
        }
    }

    /**
     * restore config file.
     *
     * @return whether success.
     */
    public static boolean restoreConfigFile() {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "restore icsLiteConfig.properties file config "
            + "by icsLiteConfig.properties.backup.");
        File backupConfigFile = FileUtils.getFile(getBackupConfigFilePath());

        try {
            File configFile = FileUtils.getFile(getConfigFilePath());
            // Overwrites the main file with the backup. The in-memory properties are not touched
            // here.
            FileUtils.copyFile(backupConfigFile, configFile);
            return true;
        } catch (IOException exception) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "restore config file fail.", exception);
            return false;
        }
    }

    /**
     * store config into config file.
     *
     * @return whether success
     */
    public static boolean storeIcsLiteConfig() {
        // Writes the whole cached map, so every in-memory change made so far is persisted, not
        // just the latest key.
        Properties props = ConfigDao.getInstance().getConfig();
        String configFilePath = getConfigFilePath();
        File file = FileUtils.getFile(configFilePath);
        return PropertiesUtils.storeProperties(props, file.getPath());
    }

    /**
     * get config file path of icsLiteConfig.properties in userdata.
     *
     * @return config file path
     */
    public static String getConfigFilePath() {
        return IcsCommonServiceHandler.getInstance().getComponentFilePath(
            CommonConstants.USERDATA_DIR, ConfigFileNameConstants.CONFIG_FILE_NAME);
    }

    /**
     * 获取uem的pageCodeConfig，在升级目录下.
     *
     * @return  uem化配置文件路径
     */
    public static String getUemReportConfigFilePath() {
        return IcsCommonServiceHandler.getInstance().getComponentFilePath(
            CommonConstants.UPGRADE_DOWNLOAD_DIR, ConfigFileNameConstants.UEM_REPORT_CONFIG_FILE_NAME);
    }

    /**
     * get backup config file path, default: icsLiteConfig.properties.backup.
     *
     * @return config file path
     */
    public static String getBackupConfigFilePath() {
        return IcsCommonServiceHandler.getInstance().getComponentFilePath(
            CommonConstants.USERDATA_DIR, ConfigFileNameConstants.BACKUP_CONFIG_FILE_NAME);
    }

    /**
     * get default config file path of icsLiteDefaultConfig.properties in conf.
     *
     * @return default config file path
     */
    public static String getDefaultConfigFilePath() {
        return IcsCommonServiceHandler.getInstance().getComponentFilePath(
            CommonConstants.CONFIG_DIR, ConfigFileNameConstants.DEFAULT_CONFIG_FILE_NAME);
    }

    /**
     * 获取场景配置文件路径，如：liteScene.properties.
     *
     * @return 场景配置文件路径
     */
    public static String getScenePropertiesFilePath() {
        return IcsCommonServiceHandler.getInstance().getComponentFilePath(
            CommonConstants.USERDATA_DIR, ConfigFileNameConstants.SCENE_PROPERTIES_FILE_NAME);
    }

    /**
     * check key legal or not. key should only include 0-9,A-Z,a-z,'.' and not too long.
     *
     * @param key key
     * @return legal or not
     */
    public static boolean isKeyLegal(String key) {
        // Blank keys are rejected before the regex, since the pattern alone would accept an empty
        // string.
        if (StringUtils.isBlank(key) || (key.length() >= MAX_LEGAL_KEY_LENGTH)) {
            return false;
        }
        // Only ASCII letters, digits and dots are allowed, so underscores or hyphens make a key
        // illegal. The key is normalized to NFC first, so composed and decomposed forms are
        // checked the same way.
        String regalRegx = "[A-Za-z0-9.]*";
        return Normalizer.normalize(key, Normalizer.Form.NFC).matches(regalRegx);
    }

    /**
     * check value legal or not. value should not be too long and pass xss validation.
     *
     * @param value value
     * @return legal or not
     */
    public static boolean isValueLegal(String value) {
        // Blank values are never legal, so a key cannot be stored as empty; remove() it instead.
        if (StringUtils.isBlank(value) || (value.length() >= MAX_LEGAL_VALUE_LENGTH)) {
            return false;
        }
        // Validation runs on the NFC-normalized text, while callers store the original string.
        return XSS_VALIDATOR.inputValidate(Normalizer.normalize(value, Normalizer.Form.NFC), null, null, null)
            .isValidateResule();
    }
}
