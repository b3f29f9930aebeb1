/*
 * Holds the string-keyed values shared across XML parsing callbacks and reads them back as text,
 * int or boolean.
 */
package com.huawei.support.icscbb.util.xml.context;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ParserContext {

  private final Map<String, Object> contextMap = new HashMap();

  public ParserContext() {
  }

  /**
   * Blank keys and null values are silently ignored, and the same instance is returned so that
   * calls can be chained.
   */
  public ParserContext add(String key, Object object) {
    if (StringUtils.isBlank(key) || object == null) {
      return  this;
    }
    contextMap.put(key, object);
    return this;
  }

  /**
   * A missing key gives the text "null" here, while the int and boolean readers see an empty
   * string.
   */
  public String getStringValue(String key) {
    return String.valueOf(contextMap.get(key));
  }

  public int getIntValue(String key) {
    // A missing key parses "" and so throws NumberFormatException.
    return Integer.parseInt(getValue(key));
  }

  public boolean getBooleanValue(String key) {
    return Boolean.parseBoolean(getValue(key));
  }

  private String getValue(String key) {
    Object object = contextMap.get(key);
    if (object == null) {
      return "";
    }
    return object.toString();
  }


}
