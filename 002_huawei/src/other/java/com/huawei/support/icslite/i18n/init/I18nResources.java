/*
 * Holds one application-wide message bundle chosen by language and returns its strings by key,
 * logging instead of throwing when the bundle or a key is missing.
 */
package com.huawei.support.icslite.i18n.init;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

public enum I18nResources {
  INSTANCE;

  private static final String RES_PATH_ROOT = "messages/res";
  private ResourceBundle resourceBundle;

  private static final CommonLogger LOG = CommonLoggerFactory.getLogger(I18nResources.class);

  /**
   * Must run before getValueByKey. Only exactly "en", or a blank value that becomes "en", selects
   * en_US; any other text, such as "EN" or "fr", gets zh_CN. If no bundle is found, the field
   * keeps its earlier value.
   */
  public void initResourceBundle(String lang) {

    String tempLang = lang;
    if (StringUtils.isBlank(tempLang)) {
      tempLang = "en";
    }

    Locale locale = new Locale("zh", "CN"); // 默认中文
    if ("en".equals(tempLang)) {
      locale = new Locale("en", "US");
    }
    try {
      resourceBundle = ResourceBundle.getBundle(RES_PATH_ROOT, locale);
    } catch (MissingResourceException e) {
      CodeCCUtils.INSTANCE.errorLog(LOG, "Exception---when getting resourcebundle");
    }
  }

  /**
   * A blank key or a key absent from the bundle yields an empty string; the absent key is also
   * logged.
   */
  public String getValueByKey(String resKey) {
    String value = "";

    if (StringUtils.isBlank(resKey)) {
      return value;
    }

    try {
      value = resourceBundle.getString(resKey);
    } catch (MissingResourceException e) {
      CodeCCUtils.INSTANCE.errorLog(LOG, "Exception---when getValue By Key{0}.", resKey);
    }

    return value;
  }
}
