/*
 * Holds values used by the single sign-on flow: URL path patterns for two resource modules,
 * configuration keys, the field names of service responses (code, data, msg), the web session ID
 * name and a parameter count of 5 for CSR generation.
 */
package com.huawei.support.icslite.business.common.constant;

public interface UniportalOauthConstants {

    /**
     * 资源模块ICS_LITE的URL匹配
     */
    String ICS_LITE_WEB_URL_PATTERN = "/icsliteweb/";

    /**
     * 资源模块HOUP的URL匹配
     */
    String HOUP_WEB_URL_PATTERN = "/clientservice/";

    /**
     * SSO登录后cookie的url配置key
     */
    String SSO_COOKIE_URL_KEY = "oauth.ssocookieurl";

    /**
     * 服务响应信息 字段名 code
     */
    String SERVICE_RESPONSE_FIELD_NAME_CODE = "code";

    /**
     * 服务响应信息 字段名 data
     */
    String SERVICE_RESPONSE_FIELD_NAME_DATA = "data";

    /**
     * 服务响应信息 字段名 msg
     */
    String SERVICE_RESPONSE_FIELD_NAME_MSG = "msg";

    /**
     * ICS Lite Web会话ID名称
     */
    String ICSLITEWEB_SID_NAME = "icsLiteWebSID";

    /**
     * 生成CSR的参数长度
     */
    int GENERA_CSR_PARAMS_LENGTH = 5;

    /**
     * 云服务单点登录地址后缀配置key
     */
    String OAUTH_CS_UNIPORTAL_URL_SUFFIX = "oauth.cs.uniportalurl.suffix";
}
