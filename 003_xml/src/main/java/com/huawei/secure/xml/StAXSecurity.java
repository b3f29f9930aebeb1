/*
 * Returns a new StAX input factory on each call, with DTD support, external entities and
 * entity-reference replacement all turned off.
 */
package com.huawei.secure.xml;

import javax.xml.stream.XMLInputFactory;

public class StAXSecurity {

    public static XMLInputFactory getInstance() {
        XMLInputFactory factoryImpl = XMLInputFactory.newInstance();
        factoryImpl.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factoryImpl.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        // Entity references are then reported as events instead of being expanded.
        factoryImpl.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, false);

        return factoryImpl;
    }
}
