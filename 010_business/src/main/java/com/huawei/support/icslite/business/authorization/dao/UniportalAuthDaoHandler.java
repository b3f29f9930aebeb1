package com.huawei.support.icslite.business.authorization.dao;

import com.huawei.support.icscbb.adapter.encryption.factory.DataSecurityHandlerFactory;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.authorization.constant.LoginConstants;
import com.huawei.support.icslite.business.authorization.dto.CsTokenResponseDto;
import com.huawei.support.icslite.business.authorization.dto.LoginParamsDto;
import com.huawei.support.icslite.business.authorization.util.LoginUtils;
import com.huawei.support.icslite.common.resources.software.dto.SoftwareDto;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import lombok.Generated;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.ehcache.impl.internal.concurrent.ConcurrentHashMap;

/**
 * Get and set login param
 *
 */
public class UniportalAuthDaoHandler {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(UniportalAuthDaoHandler.class);

    /**
     * 认证加密域密钥ID
     */
    private static final int AUTH_ENCRYPTION_DOMAIN_KEY_ID = 4;

    /**
     * MTOKEN_USER_INFO_FILE
     */
    private static final String MTOKEN_USER_INFO_FILE =
            IcsCommonServiceHandler.getInstance().getSysAppDataPath() + File.separator + "mtokenUserInfo.properties";

    /**
     * REMEMBER_ACCOUNT_NAME_FILE
     */
    private static final String REMEMBER_ACCOUNT_NAME_FILE =
            IcsCommonServiceHandler.getInstance().getSysAppDataPath() + File.separator + "rememberAccountName"
                    + ".properties";

    /**
     * REMEMBER_PRIVACY_STATUS_FILE
     */
    private static final String REMEMBER_PRIVACY_STATUS_FILE =
            IcsCommonServiceHandler.getInstance().getSysAppDataPath() + File.separator
                    + "privacyStatementSignature.properties";

    /**
     * userAuthInfo Map
     */
    private Map<String, String> userAuthInfoMap =
            new ConcurrentHashMap<>(LoginConstants.AUTH_INFO_MAP_INITIAL_CAPACITY);

    /**
     * login parameter dto record the information about version number and language
     */
    private LoginParamsDto loginParamsDto;

    /**
     * 私有构造
     */
    private UniportalAuthDaoHandler() {
    }

    /**
     * 获取实例
     *
     * @return UniportalAuthDaoHandler实例
     */
    public static UniportalAuthDaoHandler getInstance() {
        return UniportalAuthDaoHandlerHolder.INSTANCE;
    }

    /**
     * 获取登录参数对象
     *
     * @return 登录参数对象
     */
    public Optional<LoginParamsDto> getLoginParamsDto() {
        setLoginParamsDto();
        return Optional.ofNullable(loginParamsDto);
    }

    /**
     * 清空
     */
    public void clear() {
        if (MapUtils.isNotEmpty(userAuthInfoMap)) {
            userAuthInfoMap.clear();
        }
    }

    /**
     * 保存mtoken和mac地址
     *
     * @param mtoken mtoken值
     */
    public void saveMtokenAndMacAddress(String mtoken) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        saveMtokenInMemory(mtoken, timestamp);

        String encryptMtoken = getDpapiEncryptString(mtoken);
        saveMtokenAndMacAddressToLocalFile(timestamp, encryptMtoken);
    }


    /**
     * 先Base64编码再DPAPI加密
     *
     * @param plainText plainText
     * @return dpapi 加密的字符串
     */
    private String getDpapiEncryptString(String plainText) {
        return encryptStr(Base64.encodeBase64String(plainText.getBytes(StandardCharsets.UTF_8)));
    }


    /**
     * 保存记住账号名称配置
     *
     * @param configMap config map
     */
    public void saveRememberAccountNameConfig(Map<String, String> configMap) {
        if (!createConfigFile(REMEMBER_ACCOUNT_NAME_FILE)) {
            return;
        }

        if (storeProperties(configMap, REMEMBER_ACCOUNT_NAME_FILE)) {
            return;
        }

        CodeCCUtils.INSTANCE.errorLog(log, "saveRememberAccountNameConfig fail");
    }

    /**
     * 保存隐私声明签署状态配置
     *
     * @param privacyStatus 状态
     */
    public void savePrivacyStatusConfig(String privacyStatus) {
        if (!createConfigFile(REMEMBER_PRIVACY_STATUS_FILE)) {
            return;
        }

        Map<String, String> configMap = new HashMap<>();
        configMap.put("signatureTime", String.valueOf(System.currentTimeMillis()));
        configMap.put("privacyStatus", getDpapiEncryptString(privacyStatus));
        if (storeProperties(configMap, REMEMBER_PRIVACY_STATUS_FILE)) {
            return;
        }

        CodeCCUtils.INSTANCE.errorLog(log, "savePrivacyStatusConfig fail");
    }

    /**
     * 获取本地隐私声明签署状态
     *
     * @return String
     */
    public String getLocalPrivacyStatus() {
        Properties privacyStatusProperties = LoginUtils.getPropertiesByFile(REMEMBER_PRIVACY_STATUS_FILE);
        return decryptLocalEncryptValue(privacyStatusProperties, "privacyStatus");
    }

    /**
     * 获取mtoken值
     *
     * @return mtoken
     */
    public String getMtoken() {
        return userAuthInfoMap.get(LoginConstants.KEY_MTOKEN);
    }

    /**
     * 保存token值
     *
     * @param token token
     */
    public void saveToken(String token) {
        userAuthInfoMap.put(LoginConstants.KEY_TOKEN, token);
        userAuthInfoMap.put(LoginConstants.KEY_TOKEN_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 获取token值
     *
     * @return token
     */
    public String getToken() {
        return userAuthInfoMap.get(LoginConstants.KEY_TOKEN);
    }

    /**
     * 保存ssouuid值
     *
     * @param ssoUuid ssoUuid
     */
    public void saveSsoUuid(String ssoUuid) {
        userAuthInfoMap.put(LoginConstants.KEY_SSO_UUID, ssoUuid);
    }

    /**
     * 获取ssouuid值
     *
     * @return ssouuid
     */
    public String getSsoUuid() {
        return userAuthInfoMap.get(LoginConstants.KEY_SSO_UUID);
    }

    /**
     * 获取sso token值
     *
     * @return token
     */
    public CsTokenResponseDto.TokenDto getSsoToken() {
        CsTokenResponseDto tokenDto = LoginUtils.getTokenDto(getToken(), CsTokenResponseDto.class);
        return tokenDto.getToken();
    }

    /**
     * 校验最新的token和mtoken是否在有效期内
     *
     * @param tokenName token或者mtoken
     * @param timeKey   token timestamp 或者 mtoken timestamp
     * @param cycleTime token 或者mtoken 保存有效周期
     * @return true 在有效期内
     */
    public boolean isTokenOrMtokenValid(String tokenName, String timeKey, long cycleTime) {
        if (isTokenOrMtokenBlank(tokenName)) {
            return false;
        }

        String timestampText = userAuthInfoMap.get(timeKey);
        if (StringUtils.isNotBlank(timestampText)) {
            long timestamp = Long.parseLong(timestampText);
            return LoginUtils.isValidPeriodOk(timestamp, cycleTime);
        } else {
            return false;
        }
    }

    /**
     * 判断token 或者 mtoken 是否为空
     *
     * @param tokenName token或者mtoken
     * @return true 为空
     */
    public boolean isTokenOrMtokenBlank(String tokenName) {
        String tokenOrMtoken = "";
        if (StringUtils.equals(tokenName, LoginConstants.KEY_MTOKEN)) {
            tokenOrMtoken = getMtoken();
        }

        if (StringUtils.equals(tokenName, LoginConstants.KEY_TOKEN)) {
            tokenOrMtoken = getToken();
        }
        return StringUtils.isBlank(tokenOrMtoken);
    }

    /**
     * 判断本地存储的mtoken是否在有效期内
     *
     * @return 在有效期内返回为true
     */
    public boolean isLocalMtokenValid() {
        Properties mtokenProperties = LoginUtils.getPropertiesByFile(MTOKEN_USER_INFO_FILE);
        String mtoken = decryptLocalEncryptValue(mtokenProperties, LoginConstants.KEY_MTOKEN);
        if (StringUtils.isBlank(mtoken)) {
            return false;
        }

        String mtokenTimeStamp = mtokenProperties.getProperty(LoginConstants.KEY_MTOKEN_TIMESTAMP);
        if (StringUtils.isBlank(mtokenTimeStamp)) {
            CodeCCUtils.INSTANCE.infoLog(log, "Local Mtoken TimeStamp is blank.");
            return false;
        }

        long timestamp = 0L;
        try {
            timestamp = Long.parseLong(mtokenTimeStamp);
        } catch (NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Local Mtoken TimeStamp Parse Is Error", e);
        }

        boolean isValidPeriodOk = LoginUtils.isValidPeriodOk(timestamp, LoginConstants.MTOKEN_MAX_AGE);
        if (isValidPeriodOk) {
            saveMtokenInMemory(mtoken, mtokenTimeStamp);
        }

        return isValidPeriodOk;
    }

    /**
     * 从本地文件获取device ID
     *
     * @return mac地址
     */
    public String getLocalDeviceId() {
        Properties mtokenProperties = LoginUtils.getPropertiesByFile(MTOKEN_USER_INFO_FILE);
        return decryptLocalEncryptValue(mtokenProperties, LoginConstants.KEY_MAC_ADDRESS);
    }

    /**
     * 从properties里取值，并解出DPAPI加密的字段
     *
     * @param properties properties
     * @param propKey    properties中的key
     * @return 解密后的内容
     */
    private String decryptLocalEncryptValue(Properties properties, String propKey) {
        String encryptPropValue = properties.getProperty(propKey);
        if (StringUtils.isBlank(encryptPropValue)) {
            CodeCCUtils.INSTANCE.infoLog(log, "Local {0} is blank.", propKey);
            return "";
        }
        String decryptPropValue = decryptStr(encryptPropValue);
        if (StringUtils.isBlank(decryptPropValue)) {
            CodeCCUtils.INSTANCE.infoLog(log, "Local {0} Decrypt is blank.", propKey);
            return "";
        }

        return decryptPropValue;
    }

    /**
     * DPAPI加密字符串
     *
     * @param plainText 明文
     * @return 加密结果
     */
    private String encryptStr(String plainText) {
        return Base64.encodeBase64String(DataSecurityHandlerFactory.getInstance("DPAPI")
                .encrypt(AUTH_ENCRYPTION_DOMAIN_KEY_ID, plainText));
    }

    /**
     * 解密
     *
     * @param encryptStr encryptStr
     * @return 解密后的结果
     */
    private String decryptStr(String encryptStr) {
        String decrpyMtoken = DataSecurityHandlerFactory.getInstance("DPAPI")
                .decrpy(AUTH_ENCRYPTION_DOMAIN_KEY_ID, Base64.decodeBase64(encryptStr));
        return new String(Base64.decodeBase64(decrpyMtoken), StandardCharsets.UTF_8);
    }

    /**
     * 保存Mtoken和时间戳到内存
     *
     * @param mtoken    mtoken
     * @param timestamp timestamp
     */
    private void saveMtokenInMemory(String mtoken, String timestamp) {
        userAuthInfoMap.put(LoginConstants.KEY_MTOKEN, mtoken);
        userAuthInfoMap.put(LoginConstants.KEY_MTOKEN_TIMESTAMP, timestamp);
    }

    /**
     * 将mtoken、mac地址、时间戳写进mtokenUserInfo文件中
     *
     * @param timestamp    Timestamp
     * @param encryptMtoken encryptMtoken
     */
    private void saveMtokenAndMacAddressToLocalFile(String timestamp, String encryptMtoken) {
        if (!createConfigFile(MTOKEN_USER_INFO_FILE)) {
            return;
        }

        Map<String, String> configMap = new HashMap<>();
        configMap.put(LoginConstants.KEY_MTOKEN, encryptMtoken);
        configMap.put(LoginConstants.KEY_MTOKEN_TIMESTAMP, timestamp);

        if (Objects.isNull(loginParamsDto)) {
            CodeCCUtils.INSTANCE.errorLog(log, "SaveMtokenAndMacAddressToLocalFile loginParamsDto is blank.");
            return;
        }

        String encryptDeviceId = getDpapiEncryptString(loginParamsDto.getDeviceId());
        if (StringUtils.isNotBlank(encryptDeviceId)) {
            configMap.put(LoginConstants.KEY_MAC_ADDRESS, encryptDeviceId);
        } else {
            CodeCCUtils.INSTANCE.errorLog(log, "SaveMtokenAndMacAddressToLocalFile encryptDeviceId is blank.");
        }

        if (storeProperties(configMap, MTOKEN_USER_INFO_FILE)) {
            return;
        }

        CodeCCUtils.INSTANCE.errorLog(log, "SaveMtokenAndMacAddressToLocalFile fail.");
    }

    /**
     * store properties
     *
     * @param configMap config map
     * @param filePath  file path
     * @return 是否保存成功
     */
    private boolean storeProperties(Map<String, String> configMap, String filePath) {
        Properties mtokeProperties = new Properties();
        mtokeProperties.putAll(configMap);
        return PropertiesUtils.storeProperties(mtokeProperties, filePath);
    }

    /**
     * 创建配置文件
     *
     * @param filePath 文件路径
     * @return 成功返回true
     */
    private boolean createConfigFile(String filePath) {
        File file = FileUtils.getFile(filePath);
        if (file.exists()) {
            return true;
        }

        String fileName = file.getName();
        try {
            File parentFile = file.getParentFile();
            if (parentFile == null) {
                CodeCCUtils.INSTANCE.errorLog(log, "{0} Parent file is null.", fileName);
                return false;
            }

            if (parentFile.exists() || parentFile.mkdirs()) {
                if (file.createNewFile()) {
                    return true;
                } else {
                    CodeCCUtils.INSTANCE.errorLog(log, "{0} file create failed.", fileName);
                    return false;
                }
            } else {
                CodeCCUtils.INSTANCE.errorLog(log, "{0} Parent dir create failed.", fileName);
                return false;
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "{0} file create error.", e, fileName);
        }

        return false;
    }

    /**
     * 删除本地mtoken文件
     */
    public void deleteLocalMtokenFile() {
        deleteLocalConfigFile(MTOKEN_USER_INFO_FILE);
    }

    /**
     * 删除本地记住账号名称文件
     */
    public void deleteLocalRememberAccountNameFile() {
        deleteLocalConfigFile(REMEMBER_ACCOUNT_NAME_FILE);
    }

    /**
     * 删除本地配置文件
     *
     * @param filePath 文件路径
     */
    private void deleteLocalConfigFile(String filePath) {
        File configFile = FileUtils.getFile(filePath);
        String configFileName = configFile.getName();
        if (!configFile.exists()) {
            CodeCCUtils.INSTANCE.infoLog(log, "Delete {0} file, but the file is not exist.", configFileName);
            return;
        }

        if (!FileUtils.deleteQuietly(configFile)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Delete {0} config fail.", configFileName);
            return;
        }

        CodeCCUtils.INSTANCE.infoLog(log, "Delete {0} config success.", configFileName);
    }

    /**
     * 获取记住账号的cookie map
     *
     * @return cookie map
     */
    public Map<String, String> getRememberAccountNameCookieMap() {
        Map<String, String> rememberAccountNameCookieMap = new HashMap<>();
        Properties rememberAccountNameProperties = LoginUtils.getPropertiesByFile(REMEMBER_ACCOUNT_NAME_FILE);
        rememberAccountNameCookieMap.put(LoginConstants.JAVA_FX_LOGIN_ACCOUNT_COOKIE_KEY,
                getPropertyIfBlankReturnEmpty(rememberAccountNameProperties,
                        LoginConstants.JAVA_FX_LOGIN_ACCOUNT_COOKIE_KEY));
        rememberAccountNameCookieMap.put(LoginConstants.JAVA_FX_REMEMBER_ACCOUNT_NAME_COOKIE_KEY,
                getPropertyIfBlankReturnEmpty(rememberAccountNameProperties,
                    LoginConstants.JAVA_FX_REMEMBER_ACCOUNT_NAME_COOKIE_KEY));
        return rememberAccountNameCookieMap;
    }

    /**
     * 设置登录参数
     */
    private void setLoginParamsDto() {
        if (Objects.nonNull(loginParamsDto)) {
            return;
        }

        SoftwareDto softwareInfo = IcsCommonServiceHandler.getInstance().getSoftwareInfo();
        if (softwareInfo == null) {
            return;
        }

        String version = softwareInfo.getSoftName() + ":"
                + softwareInfo.getSoftVersion();
        String lang = ConfigServiceHandler.getInstance().get("system.lang");
        String deviceId = LoginUtils.getMacAddress();
        String clientIp = LoginUtils.getIpAddress();

        loginParamsDto = new LoginParamsDto.Builder()
                .version(version)
                .lang(lang)
                .deviceId(deviceId)
                .clientIp(clientIp)
                .build();
    }

    /**
     * Properties中获取到值，如果为空字符串则返回默认值空字符串
     *
     * @param properties properties
     * @param propertyKey propertyKey
     * @return 获取到的值或者空字符串
     */
    private String getPropertyIfBlankReturnEmpty(Properties properties, String propertyKey) {
        return StringUtils.defaultIfBlank(properties.getProperty(propertyKey), "");
    }

    private static final class UniportalAuthDaoHandlerHolder {
        /**
         * 实例对象
         */
        private static final UniportalAuthDaoHandler INSTANCE = new UniportalAuthDaoHandler();
    }
}
