/*
 * Relays SAX start and end element events, by qualified name, to an EventListener along with one
 * shared ParserContext.
 */
package com.huawei.support.icscbb.util.xml.sax;

import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import lombok.AllArgsConstructor;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lombok generates a constructor that takes the listener and then the context, in field order.
 */
@AllArgsConstructor
public class XmlSaxParser extends DefaultHandler {
  EventListener eventListener;
  ParserContext parserContext;


  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    eventListener.invoke(qName, attributes, parserContext);
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    eventListener.invokeAfter(qName, parserContext);
  }
}
