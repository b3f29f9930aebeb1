/*
 * Loads one localized ResourceBundle from the "messages/" classpath root into an enum singleton
 * and resolves keys against it. One of the two initResourceBundle methods must run before
 * getValueByKey, because the bundle field is unset until then. The bundle and product name are
 * shared by every caller, and each init call replaces the bundle for all of them.
 */
package com.huawei.support.icslite.i18n.init;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.i18n.constant.I18nConstants;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 国际化资源 
 * 
 *
 */
public enum I18nResources {

	/**
	 * 本类的单例模式实例
	 */
	INSTANCE;

	/**
	 * 提供日志输出的Log类
	 */
	private static final CommonLogger LOG = CommonLoggerFactory.getLogger(I18nResources.class);
	
	/**
	 * 资源包文件路径根目录
	 */
	private static final String RES_PATH_ROOT = "messages/";

	/**
	 * 资源对象
	 */
	private ResourceBundle resourceBundle;
	
	/**
	 * 产品的名称
	 */
	private String verName;

	/**
	 * 初始化资源文件包<br/>
	 * 
	 * @param lang 语言
	 * @param companyName 公司名称
	 */
	public void initResourceBundle(String lang, String companyName) {
		String tempLang = lang;

		// A blank language is treated as "en", so it resolves to en_US below.
		if (StringUtils.isBlank(tempLang)) {
			tempLang = I18nConstants.I18LANG_EN;
		}

		/*
		 * Locale存在什么作用？ Locale存在的作用就是存储一个地区，对于当前的预览语言场景，通过地区语言，便可确定在messages文件夹下的资源包文件类型
		 */
		Locale locale = new Locale.Builder().setLanguage(I18nConstants.I18LANG_ZH)
				.setRegion(I18nConstants.I18_LOCAL_LANG_CN).build();

		// Only an exact "en" selects en_US; values such as "EN" or "fr" keep zh_CN.
		if (I18nConstants.I18LANG_EN.equals(tempLang)) {
			locale = new Locale.Builder().setLanguage(I18nConstants.I18LANG_EN)
					.setRegion(I18nConstants.I18_LOCAL_LANG_US).build();
		}
		// The name is stored before loading, so it changes even when the bundle lookup fails.
		verName = companyName;
		try {
			// A company name "abc" gives base name "messages/abc", and ResourceBundle then applies
			// its usual locale fallback. On failure the previous bundle stays in place.
			resourceBundle = ResourceBundle.getBundle(RES_PATH_ROOT + companyName, locale);
		} catch (MissingResourceException e) {
			CodeCCUtils.INSTANCE.errorLog(LOG, "Exception---when getting resourcebundle");
		}
	}

	/**
	 * 初始化升级器的资源文件包 messages/res_&lt;locale&gt;<br/>
	 *
	 * @param lang 语言
	 */
	public void initResourceBundle(String lang) {
		Locale locale = new Locale.Builder().setLanguage(I18nConstants.I18LANG_ZH)
				.setRegion(I18nConstants.I18_LOCAL_LANG_CN).build();

		// A blank language selects en_US like an exact "en"; any other value keeps zh_CN.
		if (StringUtils.isBlank(lang) || I18nConstants.I18LANG_EN.equals(lang)) {
			locale = new Locale.Builder().setLanguage(I18nConstants.I18LANG_EN)
					.setRegion(I18nConstants.I18_LOCAL_LANG_US).build();
		}
		try {
			resourceBundle = ResourceBundle.getBundle(RES_PATH_ROOT + "res", locale);
		} catch (MissingResourceException e) {
			CodeCCUtils.INSTANCE.errorLog(LOG, "Exception---when getting resourcebundle");
		}
	}

	/**
	 * 通过key获取相关值
	 * 
	 * @param resKey 关键字
	 * @return 返回值
	 */
	public String getValueByKey(String resKey) {
		String value = "";
		// A blank key returns "" without touching the bundle.
		if (StringUtils.isBlank(resKey)) {
			return value;
		}
		try {
			// Any "{ver.name}" placeholder in the found text is replaced by the stored product
			// name. A missing key is logged and yields "".
			value = resourceBundle.getString(resKey);
			value = StringUtils.replace(value, "{ver.name}", this.verName);
			value = StringUtils.replace(value, "{ver.name}", StringUtils.replace(this.verName, " ", "\\u0020"));
		} catch (MissingResourceException e) {
			CodeCCUtils.INSTANCE.errorLog(LOG, "Exception---when getValue By Key{0}.", new Object[]{resKey});
		}
		return value;
	}
}
