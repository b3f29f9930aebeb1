/*
 * SAX handler that fills one ProfileDto from the text of the projectid, resourcelibname, issuedate
 * and language elements, matched without regard to case. Each start tag begins a fresh text
 * buffer, and each end tag copies the buffer into the matching field and then empties it. Elements
 * with other names are read but dropped.
 */
package com.huawei.support.icscbb.contentparse.parser;

import com.huawei.support.icscbb.contentparse.dto.ProfileDto;
import com.huawei.support.icscbb.security.util.IcsStringUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse HWICS profile.
 */
public class ProfileSaxParser extends DefaultHandler {
    private ProfileDto profileDto = new ProfileDto();

    /**
     * Holds only the text seen since the latest start or end tag, so a field gets the text of the
     * element that just closed.
     */
    private StringBuffer myText;

    @Override
    public void startElement(String uri, String name, String queryName, Attributes attributes) throws SAXException {
        super.startElement(uri, name, queryName, attributes);
        myText = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int offset, int length) {
        String text = new String(ch, offset, length);
        // Whitespace-only chunks are dropped, so indentation between tags never reaches a field. A
        // value split by the parser into a word and a separate blank chunk also loses that blank.
        if (StringUtils.isNotBlank(text)) {
            myText.append(text);
        }
    }

    @Override
    public void endElement(String uri, String name, String queryName) throws SAXException {
        super.endElement(uri, name, queryName);
        String myQueryName = "";
        if (StringUtils.isNotBlank(queryName)) {
            // The name is lowercased with Locale.ROOT, so "ProjectId" and "PROJECTID" both reach
            // the "projectid" case on any default locale. A blank name stays "" and hits default.
            myQueryName = queryName.toLowerCase(Locale.ROOT);
        }

        switch (myQueryName) {
            case "projectid":
                profileDto.setProjectId(myText.toString());
                break;

            case "resourcelibname":
                profileDto.setResourceLibName(IcsStringUtils.checkParam(myText.toString(), 1024));
                break;

            case "issuedate":
                profileDto.setIssueDate(myText.toString());
                break;

            case "language":
                profileDto.setLang(myText.toString());
                break;

            default:

        }
        // Clearing the buffer here keeps a parent's closing tag from receiving its child's text
        // again.
        myText.setLength(0);
    }

    public ProfileDto getProfile() {
        return profileDto;
    }
}
