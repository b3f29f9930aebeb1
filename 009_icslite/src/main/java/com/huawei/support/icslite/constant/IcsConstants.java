/*
 * Collects shared string constants. Most are dot-separated identifiers for menus, page parts,
 * error pages and dialog texts rather than display text. A few are literal values: a preferences
 * path, a privacy query string, mailto prefixes, a success flag and a key template. Interface
 * fields are implicitly public static final, so each string is a compile-time constant copied into
 * every class that reads it, and changing a value means recompiling those classes.
 */
package com.huawei.support.icslite.constant;

/**
 * 常量定义.
 */
public interface IcsConstants {
    /**
     * Absolute path beginning with a slash, kept apart from the dotted identifiers below.
     */
    String PREFERENCE_PATH = "/sys/preferences";

    /**
     * Starts with '?', so it can only be appended to a URL that has no query string yet. A URL
     * that already has one would end up with two '?' characters.
     */
    String PRIVACY_URL_PARAM = "?id=privacy";
    //1 通用菜单key
    String ICS_MENU_SETTING = "ics.menu.setting";
    String ICS_MENU_HELP = "ics.menu.help";
    String ICS_MENU_FEEDBACK = "ics.menu.feedback";
    String ICS_MENU_FEEDBACK_TITLE = "ics.menu.feedback.title";

    /**
     * Each mailto prefix ends in '?' so header fields such as subject= can follow directly.
     * Prepending another '?' would break the mailto URI.
     */
    String ICSLITE_MAILTO_DOCUMENT = "mailto:docs@support.example?";
    String ICSLITE_MAILTO_CARRIER = "mailto:carrier@support.example?";
    String ICSLITE_MAILTO_ENTERPRISE = "mailto:enterprise@support.example?";

    /**
     * 反馈邮件标题.
     */
    String ICS_MENU_HOUP_FEEDBACK_SUBJECT = "common.houp.mailto.subject";
    /**
     * The login and logout identifiers are separate, and the SUPPORTE and SUPPORT identifiers
     * below are distinct values that must not be merged.
     */
    String ICS_MENU_LOGIN = "ics.menu.login";
    String ICS_MENU_LOGOUT = "ics.menu.logout";
    String ICS_MENU_SUPPORTE = "ics.menu.supporte";
    String ICS_MENU_SUPPORT = "ics.menu.support";
    String ICS_HOME_PAGE = "ics.home.page";
    String HDX_TO_ICS_BROWSE = "hdx.to.ics.browse";
    String ICS_TO_HDX_BROWSE = "ics.to.hdx.browse";

    //2 通用html key
    String ICS_PAGE_TAIL = "ics.page.tail";
    //2.1 通用 link
    //申明页面文件名称 LICENSE
    String ICS_PAGE_LICENSE = "ics.page.license";
    //隐私声明页面文件名称 PRIVACY
    String ICS_PAGE_PRIVACY = "ics.page.privacy";

    //错误页面 TOPICVIEW
    String ICS_TOPICVIEW_SORRY = "topicview.page.sorry";
    //页面没有找到 TOPICVIEW
    String ICS_TOPICVIEW_NOTFOUND = "topicview.page.notfound";

    /**
     * 错误页面 ERROR.
     */
    String ICS_ERROR_PAGE = "ics.error.page";
    /**
     * The identifier values, not the constant names, are what callers get. COMMON_PAHE_HEAD_URL
     * holds the homepage URL identifier.
     */
    String ICS_RETURN_HOME_PAGE = "ics.return.home.page";
    String ICS_HEAD_PAGE_MENU_URL = "ics.head.page.menu.url";
    String COMMON_PAHE_HEAD_URL = "ics.head.page.homepage.url";

    // 成功标识
    String SUCCESS = "success";

    /**
     * CSRF令牌浏览器缓存异常弹出框.
     */
    String ICS_CSRF_TOKEN_EXPIRED_MODAL_TITLE = "ics.csrf.expired.modal.title";
    /**
     * The CSRF expiry dialog has a title, a content text and a single acknowledge button.
     */
    String ICS_CSRF_TOKEN_EXPIRED_MODAL_CONTENT = "ics.csrf.expired.modal.content";
    String ICS_CSRF_TOKEN_EXPIRED_MODAL_BUTTON_KNOW = "ics.csrf.expired.modal.button.know";

    //低版本升级提示弹出框
    String ICS_UPGRADE_LOW_VERSION_MODAL_TITLE = "ics.upgrade.low.version.modal.title";
    /**
     * The low-version upgrade dialog splits its body across three content identifiers, then
     * upgrade and exit buttons.
     */
    String ICS_UPGRADE_LOW_VERSION_MODAL_CONTENT = "ics.upgrade.low.version.modal.content";
    String ICS_UPGRADE_LOW_VERSION_MODAL_CONTENT_TWO = "ics.upgrade.low.version.modal.content.two";
    String ICS_UPGRADE_LOW_VERSION_MODAL_CONTENT_THREE = "ics.upgrade.low.version.modal.content.three";
    String ICS_UPGRADE_LOW_VERSION_MODAL_BUTTON_UPGRADE = "ics.upgrade.low.version.modal.button.upgrade";
    String ICS_UPGRADE_LOW_VERSION_MODAL_BUTTON_EXIT = "ics.upgrade.low.version.modal.button.exit";

    //关闭离线升级提示信息
    String ICS_UPGRADE_OFFLINE_CLOSE_MODAL_TITLE = "ics.upgrade.offline.close.modal.title";
    String ICS_UPGRADE_OFFLINE_CLOSE_MODAL_CONTENT = "ics.upgrade.offline.close.modal.content";
    String ICS_UPGRADE_OFFLINE_CLOSE_MODAL_BUTTON_OPEN = "ics.upgrade.offline.close.modal.button.open";
    String ICS_UPGRADE_OFFLINE_CLOSE_MODAL_BUTTON_EXIT = "ics.upgrade.offline.close.modal.button.exit";

    //打开离线升级的提示信息
    String ICS_UPGRADE_OFFLINE_OPEN_MODAL_TITLE = "ics.upgrade.offline.open.modal.title";
    String ICS_UPGRADE_OFFLINE_OPEN_MODAL_CONTENT = "ics.upgrade.offline.open.modal.content";
    String ICS_UPGRADE_OFFLINE_OPEN_MODAL_BUTTON_RESTART = "ics.upgrade.offline.open.modal.button.restart";

    /**
     * 终端授权失败正文： 连不上授权服务器 .
     */
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_TITLE = "authorization.network.check.fail.dialog.title";
    /**
     * Two numbered steps, a reminder title, normal, error, cancel and help buttons, and separate
     * ok and error support texts make up the failure dialog.
     */
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_STEP_ONE = "authorization.network.check.fail.dialog.step.one";
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_STEP_TWO = "authorization.network.check.fail.dialog.step.two";
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_REMIND_TITLE = "authorization.network.check.fail.dialog.remind.title";
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_NORMAL_BUTTON = "authorization.network.check.fail.dialog.normal.button";
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_ERROR_BUTTON = "authorization.network.check.fail.dialog.error.button";
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_CANCEL_BUTTON = "authorization.network.check.fail.dialog.cancel.button";
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_HELP_BUTTON = "authorization.network.check.fail.dialog.help.button";
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_SUPPORT_OK_CONTENT = "authorization.network.check.fail.dialog.support.ok.content";
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_SUPPORT_ERROR_CONTENT = "authorization.network.check.fail.dialog.support.error.content";
    /**
     * Format template rather than a fixed identifier. String.format with "abc" yields
     * authorization.network.check.fail.abc.faq.url, and calling it without an argument throws
     * MissingFormatArgumentException.
     */
    String AUTHORIZATION_NETWORK_CHECK_FAIL_FAQ_URL_CONFIG_KEY = "authorization.network.check.fail.%s.faq.url";
    String AUTHORIZATION_NETWORK_CHECK_FAIL_DIALOG_CONTENT = "authorization.network.check.fail.dialog.content";

    /**
     * 重新登录，获取新的授权token弹出框.
     */
    String AUTHORIZATION_FAILURE_MODAL_TITLE = "authorization.failure.modal.title";
    /**
     * The re-login dialog defines a title, content and only a negative button value.
     */
    String AUTHORIZATION_FAILURE_MODAL_CONTENT = "authorization.failure.modal.content";
    String AUTHORIZATION_FAILURE_MODAL_NO_BTN_VAL = "authorization.failure.modal.nobtn.val";

    String ICS_HEAD_SUPPORT_URL = "ics.head.support.url";
    String ICS_HEAD_SUPPORTE_URL = "ics.head.supporte.url";

    /**
     * A plain camel-case name with no dots, unlike the identifiers above.
     */
    String SIGNATURE_RELATIVE_PATH = "relativePath";
}
