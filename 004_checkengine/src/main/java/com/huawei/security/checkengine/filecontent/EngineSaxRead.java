package com.huawei.security.checkengine.filecontent;

import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * dom4j SAXReader that refuses DOCTYPE declarations and external entities, so reading a document
 * with a DTD (the way into XXE) fails.
 */
public class EngineSaxRead extends SAXReader {
    private static final Logger LOG = LoggerFactory.getLogger(EngineSaxRead.class);

    public EngineSaxRead() {
        super();
        setIncludeExternalDTDDeclarations(false);
        setIncludeInternalDTDDeclarations(false);
        try {
            setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            setFeature("http://xml.org/sax/features/external-general-entities", false);
            setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            LOG.error("[WSF-CheckEngine] Set secure features of the xml reader failed.");
        }
    }
}
