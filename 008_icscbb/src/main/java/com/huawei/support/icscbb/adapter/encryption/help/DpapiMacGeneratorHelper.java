/*
 * Keeps a 32-character alphanumeric work key in a properties file, stored as Base64 of its
 * DPAPI-protected bytes, and hands the plain key back. A lazily created singleton sets up the
 * shared Dpapi4j instance. getMacGenerator reads or creates the key, while getRefreshMacGenerator
 * always replaces it. Both read the static config path on each call and return an empty string
 * when DPAPI is unavailable or the properties cannot be loaded.
 */
package com.huawei.support.icscbb.adapter.encryption.help;

import com.huawei.support.icscbb.adapter.encryption.constant.EncryptionConstants;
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
 * 消息摘要密钥密文生成器
 *
 */
public class DpapiMacGeneratorHelper {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DpapiMacGeneratorHelper.class);

    private static final SecurityLogUtils SECURITY_LOGGER = SecurityLogUtils.INSTANCE;

    // 缺省长度
    private static final int DEFAULT_KEY_LENGTH = 32;

    // 工作密钥
    private static final String WORK_KEY = "mac.generator.key";

    // 配置文件位置
    private static String securityConfigPath = "securityConfig.properties";

    /**
     * Shared by all instances; stays null when init fails, which makes both key methods return an
     * empty string.
     */
    private static Dpapi4j dpapi;

    /**
     * 构造
     *
     * @param configFilePath 配置文件存放位置
     */
    DpapiMacGeneratorHelper(String configFilePath) {
        // Only replaces the shared static path; unlike the private constructor it does not call
        // init.
        securityConfigPath = configFilePath;
    }

    private DpapiMacGeneratorHelper() {
        init();
    }

    private static synchronized void init() {
        try {
            dpapi = Dpapi4j.newInstance(DpapiCryptMode.CRYPTPROTECT_UI_FORBIDDEN);
        } catch (DpapiException e) {
            // Both failures are only logged, so building the singleton never fails here and dpapi
            // then stays null.
            SECURITY_LOGGER.securityLog(EncryptionConstants.MODULE_NAME, "MacGeneratorHelper.init Exception", e);
        } catch (UnsatisfiedLinkError error) {
            SECURITY_LOGGER.securityLog(EncryptionConstants.MODULE_NAME, "MacGeneratorHelper.init  error", error);
        }
    }

    /**
     * 设置配置文件路径位置
     *
     * @param pathPah 配置文件路径
     */
    public static void setConfigFilePath(String pathPah) {
        securityConfigPath = pathPah;
    }

    /**
     * The holder class is initialised on the first call, so the singleton and its init run once,
     * guarded by JVM class initialisation.
     */
    public static final DpapiMacGeneratorHelper getInstance() {
        return MacGeneratorHelperHolder.INSTANCE;
    }

    /**
     * 获取加解密的明文秘钥
     *
     * @return 加解密的明文秘钥
     * @throws DpapiException Win32 DPAPI exception
     */
    public synchronized String getMacGenerator() throws DpapiException {
        // isOsSupported(dpapi) logs and yields false when the OS check fails or dpapi is null.
        if (!Dpapi4j.isOsSupported(dpapi)) {
            return "";
        }
        File configFile = FileUtils.getFile(securityConfigPath);
        // A missing file is created empty so it can be loaded; a failed create is only logged.
        if (!configFile.exists()) {
            createConfigFile(configFile);
        }
        Properties configProps = PropertiesUtils.getPropertiesByFile(configFile);
        if (configProps == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "SecurityConfig Properties load failed.");
            return "";
        }
        String encryptWorkKeyStr = configProps.getProperty(WORK_KEY);
        // A missing or blank entry, for example in a freshly created file, triggers generation of
        // a new key.
        if (StringUtils.isBlank(encryptWorkKeyStr)) {
            String plainWorkKey =
                    BcStrongRandomizer.getInstance().getRandomString(DEFAULT_KEY_LENGTH,
                            EncoderConstants.CHAR_ALPHANUMERICS);
            // 加密工作密钥
            byte[] encryptWorkKeyBytes = dpapi.protectData(plainWorkKey.getBytes(StandardCharsets.UTF_8));
            // Base64 turns the binary DPAPI output into text that a properties value can hold; the
            // whole loaded set is written back, so other entries are kept.
            encryptWorkKeyStr = Base64.encodeBase64String(encryptWorkKeyBytes);
            configProps.put(WORK_KEY, encryptWorkKeyStr);
            PropertiesUtils.storeProperties(configProps, securityConfigPath);
        }
        // Even a newly generated key is read back through unprotectData, so the caller gets the
        // same UTF-8 text that was protected.
        return new String(dpapi.unprotectData(Base64.decodeBase64(encryptWorkKeyStr)), StandardCharsets.UTF_8);
    }

    /**
     * 创建配置文件
     *
     * @param configFile 配置文件
     * @return 是否创建成功
     */
    private boolean createConfigFile(File configFile) {
        try {
            // createNewFile returns false when the file already exists, which is logged as a
            // failure.
            if (configFile.createNewFile()) {
                return true;
            } else {
                SECURITY_LOGGER.errorLog(LOGGER, "Create securityConfig.properties failed.");
                return false;
            }
        } catch (IOException e) {
            SECURITY_LOGGER.errorLog(LOGGER, "The securityConfig.properties file does not exist and create failed." +
                    "IOException.");
            return false;
        }
    }

    /**
     * 重新生成密钥
     *
     * @return 新密钥
     * @throws DpapiException Win32 DPAPI exception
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
        // Unlike getMacGenerator, any stored key is overwritten unconditionally, and the plain new
        // key is returned without a decrypt round trip.
        String newPlainWorkKeyStr = BcStrongRandomizer.getInstance().getRandomString(DEFAULT_KEY_LENGTH,
                EncoderConstants.CHAR_ALPHANUMERICS);
        byte[] encryptWorkKeyBytes = dpapi.protectData(newPlainWorkKeyStr.getBytes(StandardCharsets.UTF_8));
        configProps.put(WORK_KEY, Base64.encodeBase64String(encryptWorkKeyBytes));
        PropertiesUtils.storeProperties(configProps, securityConfigPath);
        return newPlainWorkKeyStr;
    }

    private static class MacGeneratorHelperHolder {
        private static final DpapiMacGeneratorHelper INSTANCE = new DpapiMacGeneratorHelper();
    }

}
