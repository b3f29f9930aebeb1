/*
 * SAX handler that turns each <pid> element into a PidMetaDto, keeping the id attribute as is and
 * passing the name attribute through IcsStringUtils.checkParam with a limit of 1024. Entries pile
 * up in document order in one list, and getPids hands back that same list.
 */
package com.huawei.support.icscbb.contentparse.parser;

import com.huawei.support.icscbb.contentparse.dto.PidMetaDto;
import com.huawei.support.icscbb.security.util.IcsStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse PID meta information.
 */
public class PidMetaSaxParser extends DefaultHandler {

    /**
     * Filled across all callbacks and never cleared, so parsing a second document with the same
     * handler appends to the first document's entries.
     */
    private List<PidMetaDto> pidList = new ArrayList<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (Objects.isNull(attributes)) {
            return;
        }
        // The match is case-sensitive and uses the qualified name, so only a tag written exactly
        // as "pid" is collected.
        if (Strings.CS.equals(qName, "pid")) {
            PidMetaDto pidMetaInfo = new PidMetaDto();
            pidMetaInfo.setPidId(attributes.getValue("id"));
            pidMetaInfo.setName(IcsStringUtils.checkParam(attributes.getValue("name"), 1024));
            pidList.add(pidMetaInfo);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
    }

    public List<PidMetaDto> getPids() {
        return pidList;
    }
}
