package com.huawei.support.icslite.constant;

/**
 * 帮助中心->隐私声明国际化key值
 */

public interface I18nPrivacyConstants {
    /**
     * 隐私声明再次签署弹窗标题
     */
    static final String PRIVACY_RESIGN_TITLE = "privacy_resign_title";
    /**
     * 隐私声明再次签署弹窗正文标题
     */
    static final String PRIVACY_RESIGN_CONTENT_TITLE ="privacy_resign_content_title";
    /**
     * 隐私声明再次签署弹窗正文
     */
    static final String PRIVACY_RESIGN_CONTENT = "privacy_resign_content";
    /**
     * 隐私声明再次签署弹窗确认按钮
     */
    static final String PRIVACY_RESIGN_CONFIRM_BUTTON = "privacy_resign_confirm_button";
    /**
     * 隐私声明再次签署弹窗取消按钮
     */
    static final String PRIVACY_RESIGN_CANCEL_BUTTON = "privacy_resign_cancel_button";
}
