/*
 * Returns a new SAX parser factory on each call, with DOCTYPE declarations refused, secure
 * processing on, and external DTD loading, external entities and XInclude turned off.
 */
package com.huawei.secure.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class SAXParserFactorySecurity {

    /**
     * If the underlying implementation does not recognize or support a feature, setFeature throws
     * one of these exceptions, so the caller gets no factory.
     */
    public static SAXParserFactory getInstance() throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        SAXParserFactory factoryImpl = SAXParserFactory.newInstance();

        factoryImpl.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factoryImpl.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        factoryImpl.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        // These stay off as a second barrier, so external entities remain closed even if the
        // DOCTYPE ban is lifted.
        factoryImpl.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factoryImpl.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        factoryImpl.setXIncludeAware(false);

        return factoryImpl;
    }
}
