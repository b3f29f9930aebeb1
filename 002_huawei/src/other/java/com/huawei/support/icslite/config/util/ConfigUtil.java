/*
 * Static helpers for the IcsLite config. They resolve the paths of the user config, default config
 * and scene files, write ConfigDao's in-memory properties to the user config file, and validate
 * keys and values before they are stored or used.
 */
package com.huawei.support.icslite.config.util;

import com.huawei.security.validator.validators.XSSValidator;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.dao.ConfigDao;

import java.io.File;
import java.text.Normalizer;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ConfigUtil {
    private static final int MAX_LEGAL_KEY_LENGTH = 100;

    private static final int MAX_LEGAL_VALUE_LENGTH = 1000;

    /**
     * 存储IcsLite内部配置类
     *
     * @return 存储是否成功
     */
    public static boolean storeIcsLiteConfig() {
        // The whole shared Properties object is written, so every pending change in ConfigDao
        // reaches the file, not only the caller's key.
        Properties props = ConfigDao.getInstance().getConfig();

        String configFilePath = getConfigFilePath();
        File file = FileUtils.getFile(configFilePath);

        return PropertiesUtils.storeProperties(props, file.getPath());
    }

    /**
     * 取得IcsLite内部配置文件的路径
     *
     * @return String
     */
    public static String getConfigFilePath() {
        return IcsCommonServiceHandler.getInstance()
            .getComponentFilePath("userdata", "icsLiteConfig.properties");
    }

    /**
     * 取得IcsLite默认配置文件的路径
     *
     * @return String
     */
    public static String getDefaultConfigFilePath() {
        return IcsCommonServiceHandler.getInstance()
            .getComponentFilePath("conf", "icsLiteDefaultConfig.properties");
    }

    /**
     * 获得使用场景配置文件路径
     *
     * @return path
     */
    public static String getScenePropertiesFilePath() {
        return IcsCommonServiceHandler.getInstance()
            .getComponentFilePath("userdata", "liteScene.properties");
    }

    /**
     * key是否合法 限制：只能是字符和数字以及点号，长度限制100以内
     *
     * @param key key
     * @return 合法返回true
     */
    public static boolean isKeyLegal(String key) {
        // The bound is exclusive: keys need 1 to 99 characters, so a 100-character key fails
        // before the regex is tried.
        if (StringUtils.isBlank(key) || key.length() >= MAX_LEGAL_KEY_LENGTH) {
            return false;
        }
        // 限制：只能是字母和数字以及点号,长度不超过100以内
        String regalRegx = "[A-Za-z0-9.]*";
        // After NFC normalization only ASCII letters, digits and dots may remain; e.g.
        // system.old.config.migrated passes, while a_b fails on the underscore.
        return Normalizer.normalize(key, Normalizer.Form.NFC).matches(regalRegx);
    }

    private static XSSValidator xssValidator = new XSSValidator();

    /**
     * value是否合法 限制：不能包含XSS，长度1000以内
     *
     * @param value value
     * @return 合法返回true
     */
    public static boolean isValueLegal(String value) {
        // 限制：不能包含XSS，长度1000以内
        if (StringUtils.isBlank(value) || value.length() >= MAX_LEGAL_VALUE_LENGTH) {
            // Blank values and any value of 1000 characters or more fail here, so at most 999
            // characters reach the XSS check.
            return false;
        }

        // The normalized text is passed with the remaining arguments set to null, and the flag on
        // the returned result decides legality.
        return xssValidator.inputValidate(
            Normalizer.normalize(value, Normalizer.Form.NFC),
            null,
            null,
            null)
            .isValidateResule();
    }
}
