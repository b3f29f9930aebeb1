/*
 * Returns a new DOM builder factory on each call, with DOCTYPE declarations refused, secure
 * processing on, and external entities, external DTD loading, XInclude and entity expansion turned
 * off.
 */
package com.huawei.secure.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class DocumentBuilderFactorySecurity {

    public static DocumentBuilderFactory getInstance() throws ParserConfigurationException {
        DocumentBuilderFactory factoryImpl = DocumentBuilderFactory.newInstance();

        // Any document containing a DOCTYPE then fails to parse; if the parser does not support a
        // feature, setFeature throws ParserConfigurationException.
        factoryImpl.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factoryImpl.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        factoryImpl.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factoryImpl.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factoryImpl.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        factoryImpl.setXIncludeAware(false);
        factoryImpl.setExpandEntityReferences(false);

        return factoryImpl;
    }
}
