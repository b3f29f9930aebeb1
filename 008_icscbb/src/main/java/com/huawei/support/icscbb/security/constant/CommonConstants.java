package com.huawei.support.icscbb.security.constant;

import com.huawei.support.icscbb.util.properties.PropertiesUtils;

/**
 * 通用字段
 * Common fields
 *
 */
public interface CommonConstants {
    /**
     * Function返回的状态
     * Function returned state
     */
    String FUNCTION_RETURN_FAIL = "fail";

    /**
     * 支持的系统类型，运维系统
     * Supported system types, operation and maintenance systems
     */
    String SUPPORT_SYSTEM_TYPE = "1";

    /**
     * 支持的系统场景
     * Supported system scenarios
     */
    String SUPPORT_SCENE = "DOC";

    /**
     * 支持的系统类型，研发系统
     * Supported system types, R&amp;D systems
     */
    String SUPPORTE_SYSTEM_TYPE = "2";

    /**
     * 支持的系统场景
     * Supported system scenarios
     */
    String SUPPORTE_SCENE = "E";

    /**
     * 研发文档的起始字段
     * The starting field of the research document
     */
    String SUPPORTE_SCENE_START = "EDOC";

    /**
     * 根据key和对应的value判断文档状态
     * Determine the status of the document based on the key and the corresponding value
     */
    String ICS_DOC_NEEDPERMISSION = "ics.doc.needpermission";

    /**
     * CSP配置
     * CSP configuration
     */
    String ICS_CONTENT_SECURITY_POLICY = "ics.content.security.policy";

    /**
     * Read once when the interface is initialised, from the "policy" key in csp.properties. Later
     * edits to the file do not change this value.
     */
    String ICS_CONTENT_SECURITY_POLICY_DEFAULT = PropertiesUtils.getPropertyValue("csp.properties", "policy");

    /**
     * The no and yes values of the needpermission flag; both are compared as strings.
     */
    String ICS_DOC_NEEDPERMISSION_NO = "0";

    String ICS_DOC_NEEDPERMISSION_YES = "1";

    /**
     * 权限查看标示
     * Permission view flag
     */
    String PERMISSION_VIEW = "V";

    /**
     * 语言
     * Language
     */
    String LANG_ZH = "zh";

    String LANG_EN = "en";

    /**
     * 策略组 key
     * Strategy group key
     */
    String SESSION_KEY_GROUP = "session.key.group";

    String PAGE_ERROR_TYPE_NOPERMISSION = "nopermission";
    String PAGE_ERROR_TYPE_NORESOURCE = "noresource";
    String PAGE_ERROR_TYPE_NODLRESOURCE = "nodlresource";
    String HOST_SUPPORT = "support.example";
    /**
     * 测试环境
     * Test environment
     */
    String HOST_SUPPORT_BETA = "rnd-supportv8.example";

    /**
     * 测试环境
     * Test environment
     */
    String HOST_SUPPORT_ALPHA = "rnd-support.example";

    String CONTENT_TYPE_TEXT = "text/plain";

    String CONTENT_TYPE_XML = "text/xml";

    String SUFFIX_FILENAME_HTML = ".html";

    String SUFFIX_FILENAME_HTM = ".htm";

    String SUFFIX_FILENAME_CSS = ".css";

    String SUFFIX_FILENAME_PDF = ".pdf";

    String SUFFIX_FILENAME_WORD = ".doc";

    String SUFFIX_FILENAME_PPT = ".ppt";

    String SUFFIX_FILENAME_EXCEL = ".xls";

    String SUFFIX_FILENAME_GIF = ".gif";

    String SUFFIX_FILENAME_JPG = ".jpg";

    String SUFFIX_FILENAME_JPEG = ".jpeg";

    String SUFFIX_FILENAME_PNG = ".png";

    String SUFFIX_FILENAME_WMF = ".wmf";

    String SUFFIX_FILENAME_JS = ".js";

    String SUFFIX_FILENAME_TEXT = ".txt";

    String SUFFIX_FILENAME_XML = ".xml";

    String CONTENT_TYPE_HTML = "text/html";

    String CONTENT_TYPE_CSS = "text/css";

    String CONTENT_TYPE_PDF = "application/pdf";

    String CONTENT_TYPE_WORD = "application/msword";

    String CONTENT_TYPE_EXCEL = "application/msexcel";

    String CONTENT_TYPE_PPT = "application/msppt";

    String CONTENT_TYPE_GIF = "image/gif";

    String CONTENT_TYPE_JPEG = "image/jpeg";

    String CONTENT_TYPE_PNG = "image/png";

    String CONTENT_TYPE_WMF = "application/x-wmf";

    String CONTENT_TYPE_JS = "application/x-javascript";

    String DOCID_START_ICS = "ICS";

    /**
     * 权限类
     * Permission class
     */
    String FILTERCOMPONENT_SERVICE_ID = "filterComponent";

    /**
     * Ends with "pn=", so the product value is appended directly after it.
     */
    String PRODUCT_LIST_PATH = "/productList?pn=";

    /**
     * Path中最少有2个/
     * At least 2/s in the Path
     */
    int PATH_SLASH_AMOUNT = 2;

    String NODEID = "nid";

    String NODE_STATE_NODELETE = "1";

    /**
     * checkSysUserId substitutes this for an empty id, so changing it changes the id recorded for
     * guests.
     */
    String USER_ANONYMOUS = "anonymous";

    int LOG_TEXT_MAXLEN = 1000;

    /**
     * Holds the same number as ERROR_INT_401; the two are defined separately.
     */
    int RESPONSE_STATES_401 = 401;

    String USER_TRACE_LOG_VISIT_TYPE_FEEDBACK = "feedback";

    /**
     * HH is 24-hour and MM is month, while mm is minutes; swapping the case changes the field.
     */
    String USER_TRACE_LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Must match the HTTP header name; header lookup ignores case.
     */
    String USER_TRACE_LOG_USER_AGENT = "User-Agent";

    /**
     * Keeps the HTTP spelling "Referer", which the request header uses.
     */
    String USER_TRACE_LOG_REFERER = "Referer";

    String USER_TRACE_LOG_DA_USER = "daUserTraceWs";

    String PORTAL_PAGE_VIEW_EXT = "view.do";

    String ERROR_NOTLOGIN = "NOTLOGIN";

    String ERROR_LOGIN = "LOGIN";

    int ERROR_INT_401 = 401;

    String EDIT_RESULT = "RESULT";

    /**
     * The ZH and EN prompt, content and upgrade texts form parallel sets; keep both in step when
     * editing.
     */
    String IEPROMPT_ZH = "提示";

    String CONTENT_ZH = "尊敬的用户，您的IE浏览器版本过低，为获取更好的浏览体验，请升级您的IE浏览器。";

    String UPDATE_ZH = "升级";

    String IEPROMPT_EN = "Reminder";

    String CONTENT_EN = "To have a better experience, please upgrade your IE browser.";

    String UPDATE_EN = "UPGRADE";

    /**
     * 服务的权限名称
     * Service permission name
     */
    String SERVICE_AUTHORITYNAME = "ics.service.authorityname.login.root";

    /**
     * KeepAlive URL后缀
     * KeepAlive URL suffix
     */
    String KEEPALIVE_URL_SUFFIX = "only4ssoTimeUpdate";
}
