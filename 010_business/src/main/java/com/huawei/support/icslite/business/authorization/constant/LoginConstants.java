package com.huawei.support.icslite.business.authorization.constant;

/**
 * Login Constants
 *
 */
public interface LoginConstants {
    /**
     * Cookie key ssouuid
     */
    String KEY_SSO_UUID = "ssouuid";


    /**
     * Cookie Header Name
     */
    String COOKIE_HEADER_NAME = "Cookie";

    /**
     * Cookie  key
     */
    String KEY_MTOKEN = "mtoken";

    /**
     * mtoken error message
     */
    String MTOKEN_ERROR_MSG = "errorMsg";

    /**
     * token key
     */
    String KEY_TOKEN = "token";

    /**
     * token timestamp key
     */
    String KEY_TOKEN_TIMESTAMP = "token_timestamp";

    /**
     * mtoken timestamp key
     */
    String KEY_MTOKEN_TIMESTAMP = "mtoken_timestamp";

    /**
     * mac address key
     */
    String KEY_MAC_ADDRESS = "mac_address";

    /**
     * unknown key
     */
    String UN_KNOWN = "unknown";

    /**
     * token max age
     */
    long TOKEN_MAX_AGE = 25 * 60 * 1000L;

    /**
     * mtoken max age
     */
    long MTOKEN_MAX_AGE = 360L * 24L * 60L * 60L * 1000L;

    /**
     * clientIp param name
     */
    String PARAM_CLIENT_IP = "clientIp";

    /**
     * key "version" param name
     */
    String PARAM_KEY_VERSION = "version";

    /**
     * key "deviceId" param name
     */
    String PARAM_KEY_DEVICE_ID = "deviceId";

    /**
     * auth info map initial capacity
     */
    int AUTH_INFO_MAP_INITIAL_CAPACITY = 8;

    /**
     * business auth service name;
     */
    String MODULE_BUSINESS_SERVICE = "icslite-authorization-business-service";

    /**
     * authorize code url
     */
    String OAUTH2_IPHOST_AUTHORIZECODE_URL = "oauth2.iphost.authorizecodeurl";

    /**
     * java fx lang cookie key
     */
    String JAVA_FX_LANG_COOKIE_KEY = "lang";

    /**
     * java fx login account cookie key
     */
    String JAVA_FX_LOGIN_ACCOUNT_COOKIE_KEY = "loginAccountMobile";

    /**
     * java fx remember account name cookie key
     */
    String JAVA_FX_REMEMBER_ACCOUNT_NAME_COOKIE_KEY = "rememberAccountNameMobile";

    /**
     * java fx cookie key
     */
    String JAVA_FX_COOKIE_HEADER_KEY = "Set-Cookie";

    /**
     * 等号
     */
    String EQUAL_SIGN = "=";

    /**
     * false
     */
    String FALSE_STR = "false";

    /**
     * equal "/"
     */
    String URL_SEPARATOR = "/";

    /**
     * 代理服务IP Key
     */
    String JAVAFX_PROXY_HOST_PROP_KEY = "proxyHost";

    /**
     * 代理服务端口Key
     */
    String JAVAFX_PROXY_PORT_PROP_KEY = "proxyPort";

    /**
     * 代理服务HTTPS认证方式Key
     */
    String JAVAFX_HTTPS_PROXY_AUTH_TUNNELING_DISABLED_SCHEMES_PROP_KEY = "jdk.https.auth.tunneling.disabledSchemes";

    /**
     * 代理服务HTTP认证方式Key
     */
    String JAVAFX_HTTP_PROXY_AUTH_TUNNELING_DISABLED_SCHEMES_PROP_KEY = "jdk.http.auth.tunneling.disabledSchemes";

    /**
     * 代理服务HTTP认证方式的缺省值
     */
    String JAVAFX_HTTP_PROXY_AUTH_TUNNELING_DEFAULT_VALUE = "Basic";

    /**
     * deviceId 最大长度
     */
    int UNIPORTAL_DEVICE_ID_MAX_LENGTH = 128;

    /**
     * deviceId 最大长度
     */
    int DEVICE_ID_MAX_LENGTH = 120;

    /**
     * 登录状态的枚举
     */
    String LOGIN_STATUS = "status";

    /**
     * 合作伙伴用户类别
     */
    String PARTNER_USER_TYPE = "1";

    /**
     * 服务器列表用户类别
     */
    String EQUIPMENT_USER_TYPE = "0";

    /**
     * 运营商普通用户
     */
    String CARRIER_COMMON_USER_TYPE = "2";

    /**
     * 用户升级状态码 103
     */
    String USER_UPGRADE_STATE_103 = "103";

    /**
     * 用户升级状态码 106
     */
    String USER_UPGRADE_STATE_106 = "106";

    /**
     * 用户升级状态码 402
     */
    String USER_UPGRADE_STATE_402 = "402";
}
