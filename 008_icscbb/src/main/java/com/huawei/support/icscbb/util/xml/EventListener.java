/*
 * Callback contract for element events, receiving the element name and a shared ParserContext.
 */
package com.huawei.support.icscbb.util.xml;

import com.huawei.support.icscbb.util.xml.context.ParserContext;

import org.xml.sax.Attributes;

public interface EventListener {
  void invoke(String name, Attributes attributes, ParserContext parserContext);

  void invokeAfter(String name, ParserContext parserContext);
}
