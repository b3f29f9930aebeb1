/*
 * Configures a dom4j SAXReader at construction so that it rejects DOCTYPE declarations, external
 * entities and external DTDs, and documents it reads cannot pull in outside content.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.log.WSFValidatorLog;

import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.xml.sax.SAXException;

/**
 * dom4j SAXReader that refuses DOCTYPE declarations and external entities, so a parsed document
 * cannot pull in files or expand entities.
 */
public class WSFSaxRead extends SAXReader {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    public WSFSaxRead() {
        super();
        setIncludeExternalDTDDeclarations(false);
        setIncludeInternalDTDDeclarations(false);
        try {
            setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            setFeature("http://xml.org/sax/features/external-general-entities", false);
            setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            LOG.error("[WSF-ParamValidate] Set secure features of the xml reader failed.");
        }
    }
}
