/*
 * Supplies the working key for MAC generation, kept in a properties file under mac.generator.key
 * as a Base64 string of DPAPI-protected bytes. getInstance builds one shared instance through the
 * holder class, and its constructor runs init to create the static Dpapi4j handle; a failure there
 * is only logged. getMacGenerator loads the file (creating it empty if absent), generates and
 * stores a 32-character alphanumeric key when the entry is blank, and returns the unprotected
 * plain key. getRefreshMacGenerator replaces the entry with a fresh key every time it reaches the
 * store step. Both read the static securityConfigPath, so setConfigFilePath affects every later
 * call.
 */
package com.huawei.support.icscbb.adapter.encryption.help;

import com.huawei.support.icscbb.adapter.encryption.dpapi.Dpapi4j;
import com.huawei.support.icscbb.adapter.encryption.dpapi.DpapiCryptMode;
import com.huawei.support.icscbb.adapter.encryption.dpapi.DpapiException;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.EncoderConstants;
import org.owasp.esapi.reference.BcStrongRandomizer;

/**
 *
 * macGenerator密钥迭代类，该类用于生成macGenerator工作密钥与更新macGenerator工作密钥
 * 
 */
public class DpapiMacGeneratorHelper {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DpapiMacGeneratorHelper.class);

    private static final SecurityLogUtils SECURITY_LOGGER = SecurityLogUtils.INSTANCE;

    /**
     * 密钥默认长度 32
     */
    private static final int DEFAULT_KEY_LENGTH = 32;

    /**
     * 工作密钥属性key值
     */
    private static final String WORK_KEY = "mac.generator.key";

    /**
     * 默认加密配置文件路径
     */
    private static String securityConfigPath = "securityConfig.properties";

    /**
     * Set only by init; when creation throws, it stays null, and each public method checks
     * Dpapi4j.isOsSupported(dpapi) before using it.
     */
    private static Dpapi4j dpapi;

    private DpapiMacGeneratorHelper() {
        init();
    }
    
    /**
     * Replaces the shared static path but does not run init, so dpapi is assigned only once the
     * singleton has been built.
     */
    DpapiMacGeneratorHelper(String configFilePath) {
        securityConfigPath = configFilePath;
    }

    private static void init() {
        try {
            dpapi = Dpapi4j.newInstance(DpapiCryptMode.CRYPTPROTECT_UI_FORBIDDEN);
        } catch (DpapiException e) {
            SECURITY_LOGGER.securityLog("icscbb-adapter", "MacGeneratorHelper.init Exception", e);
        } catch (UnsatisfiedLinkError error) {
            SECURITY_LOGGER.securityLog("icscbb-adapter", "MacGeneratorHelper.init  error", error);
        }
    }
    
    /**
     * 设置配置文件路径
     * @param pathPah 不能为空
     */
    public static void setConfigFilePath(String pathPah) {
        securityConfigPath = pathPah;
    }
    
    //单例模式
    private static class MacGeneratorHelperHolder {
        /**
         * The holder class loads on the first getInstance call, so JVM class initialisation builds
         * the instance exactly once, including under concurrent first calls.
         */
        private static final DpapiMacGeneratorHelper INSTANCE = new DpapiMacGeneratorHelper();
    }

    public static final DpapiMacGeneratorHelper getInstance() {
        return MacGeneratorHelperHolder.INSTANCE;
    }
    
    /**
     * 获取macGenerator工作密钥
     * @return 密钥String
     */
    public String getMacGenerator() throws DpapiException {
        if (!Dpapi4j.isOsSupported(dpapi)) {
            return "";
        }
        File configFile = FileUtils.getFile(securityConfigPath);
        // A missing file is created empty so the load below has something to read; the boolean
        // from createConfigFile is ignored, and a failed create ends up in the null check on the
        // loaded properties.
        if (!configFile.exists()) {
            createConfigFile(configFile);
        }
        Properties configProps = PropertiesUtils.getPropertiesByFile(configFile);
        if (configProps == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "SecurityConfig Properties load failed.");
            return "";
        }

        String encryptWorkKeyStr = configProps.getProperty(WORK_KEY);

        // Blank covers a missing property (null) as well as an empty or whitespace value; in each
        // case a new key is made and persisted, so later calls decode the same stored key.
        if (StringUtils.isBlank(encryptWorkKeyStr)) {
            // 生成新密钥
            String plainWorkKey = BcStrongRandomizer.getInstance().getRandomString(DEFAULT_KEY_LENGTH,
                    EncoderConstants.CHAR_ALPHANUMERICS);
            // The key is protected as UTF-8 bytes and then Base64-encoded, because the properties
            // file holds only text.
            byte[] encryptWorkKeyBytes = dpapi.protectData(plainWorkKey.getBytes(StandardCharsets.UTF_8));
            encryptWorkKeyStr = Base64.encodeBase64String(encryptWorkKeyBytes);
            configProps.put(WORK_KEY, encryptWorkKeyStr);
            PropertiesUtils.storeProperties(configProps, securityConfigPath);
        }

    
        // Reverses the storage steps, Base64-decode, DPAPI-unprotect, then UTF-8 decode, giving
        // back the 32-character alphanumeric key.
        return new String(dpapi.unprotectData(Base64.decodeBase64(encryptWorkKeyStr)), StandardCharsets.UTF_8);
    }

    /**
     * Returns true only when the file was newly created; it returns false, with a log entry, when
     * the file already exists or creation throws IOException.
     */
    private boolean createConfigFile(File configFile) {
        try {
            if (configFile.createNewFile()) {
                return true;
            }
            SECURITY_LOGGER.errorLog(LOGGER, "Create securityConfig.properties failed.");
            return false;
        } catch (IOException e) {
            SECURITY_LOGGER.errorLog(LOGGER,
                    "The securityConfig.properties file does not exist and create failed.IOException.");
            return false;
        }
    }

    /**
     * 更新macGenerator密钥，更新后的密钥不进行密钥加密
     * @return 明文密钥
     */
    public String getRefreshMacGenerator() throws DpapiException {
        if (!Dpapi4j.isOsSupported(dpapi)) {
            return "";
        }
        File configFile = FileUtils.getFile(securityConfigPath);
        if (!configFile.exists()) {
            createConfigFile(configFile);
        }
        Properties configProps = PropertiesUtils.getPropertiesByFile(configFile);
        if (configProps == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "SecurityConfig Properties load failed.");
            return "";
        }
        // 生成新密钥
        String newPlainWorkKeyStr = BcStrongRandomizer.getInstance().getRandomString(DEFAULT_KEY_LENGTH,
                EncoderConstants.CHAR_ALPHANUMERICS);
        // Unlike getMacGenerator, the existing entry is overwritten whatever it held, so the
        // previous key can no longer be read back from the file.
        byte[] encryptWorkKeyBytes = dpapi.protectData(newPlainWorkKeyStr.getBytes(StandardCharsets.UTF_8));
        configProps.put(WORK_KEY, Base64.encodeBase64String(encryptWorkKeyBytes));
        PropertiesUtils.storeProperties(configProps, securityConfigPath);
        // Returns the plain key generated here instead of reading the file back; the file holds
        // only the protected form.
        return newPlainWorkKeyStr;
    }
}
