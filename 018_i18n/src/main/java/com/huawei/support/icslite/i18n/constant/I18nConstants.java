package com.huawei.support.icslite.i18n.constant;

/**
 * hdx多语言相关的国际化常量
 * 
 *
 */
public interface I18nConstants {

	/**
	 * 中文
	 */
	String I18LANG_ZH = "zh";
	/**
	 * 英文
	 */
	String I18LANG_EN = "en";

	/**
	 * 国家 US
	 */
	String I18_LOCAL_LANG_US = "US";
	/**
	 * 国家 CN
	 */
	String I18_LOCAL_LANG_CN = "CN";
}
