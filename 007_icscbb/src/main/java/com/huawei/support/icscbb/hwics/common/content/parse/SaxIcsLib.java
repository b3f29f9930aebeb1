/*
 * Fills one IcsContentDo from a library profile XML as a SAX handler. startElement records the
 * current element name and clears the text buffer. characters accumulates non-blank chunks and,
 * after each chunk, writes the trimmed buffer to the field matching that element name. endDocument
 * stamps the load time and the profile file's modification time. The item given to the constructor
 * is changed in place, and its path must be set before parsing ends.
 */
package com.huawei.support.icscbb.hwics.common.content.parse;

import com.huawei.support.icscbb.hwics.common.content.constant.IcsLibraryConstants;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SaxIcsLib extends DefaultHandler {
    /**
     * Name of the most recent start tag; it is not cleared at end tags, so non-blank text between
     * a closing tag and the next start tag is still added to that element's value.
     */
    private String qName;
    private String myText = "";

    private final IcsContentDo icsContentDo;

    public SaxIcsLib(IcsContentDo icsContentDo) {
        this.icsContentDo = icsContentDo;
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) {
        this.qName = qName;
        myText = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        final String text = new String(ch, start, length);
        // Whitespace-only chunks, such as indentation, are dropped. A value split across calls is
        // rebuilt: chunks A then B set the field to A, then to AB, so the last call leaves the
        // full text.
        if (!"".equals(text.trim())) {
            myText += text;
        }
        if (!"".equals(myText.trim())) {
            this.setProfileAtr(myText.trim());
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) {
        // do nothing
    }

    @Override
    public void endDocument() {
        // The path must already be on the item; File.lastModified returns 0 when the file does not
        // exist.
        final String path = icsContentDo.getPath();
        icsContentDo.setLoadTime(System.currentTimeMillis());
        final File file = FileUtils.getFile(path);
        icsContentDo.setLastModified(file.lastModified());
    }

    /**
     * Both switches are tried for every chunk; an element name that matches no constant leaves the
     * item unchanged.
     */
    private void setProfileAtr(String text) {
        setProfileAtr1(text);
        setProfileAtr2(text);
    }

    private void setProfileAtr1(String text) {
        switch (qName) {
            case IcsLibraryConstants.PRODUCTID:
                icsContentDo.setProductid(text);
                break;
            case IcsLibraryConstants.PRODUCTNAME:
                icsContentDo.setProductName(text);
                break;
            case IcsLibraryConstants.APPTYPE:
                icsContentDo.setApptype(text);
                break;
            case IcsLibraryConstants.PRODUCTVERSIONID:
                icsContentDo.setProductversionid(text);
                break;
            case IcsLibraryConstants.PRODUCTVERSION:
                icsContentDo.setProductV(text);
                break;
            case IcsLibraryConstants.PROJECTID:
                icsContentDo.setProjectid(text);
                break;
            case IcsLibraryConstants.RESOURCELIBNAME:
                icsContentDo.setLibName(text);
                break;
            default:
                break;
        }
    }

    private void setProfileAtr2(String text) {
        switch (qName) {
            case IcsLibraryConstants.LANGUAGE:
                icsContentDo.setLang(text);
                break;
            case IcsLibraryConstants.RESOURCELIBVERSION:
                icsContentDo.setLibV(text);
                break;
            case IcsLibraryConstants.ISSUEDATE:
                icsContentDo.setIssueDate(text);
                break;
            case IcsLibraryConstants.SRCTYPE:
                icsContentDo.setSrctype(text);
                break;
            case IcsLibraryConstants.UPDATETYPE:
                icsContentDo.setUpdatetype(text);
                break;
            case IcsLibraryConstants.GUID:
                icsContentDo.setGuid(text);
                break;
            case IcsLibraryConstants.OWNER:
                icsContentDo.setOwner(text);
                break;
            case IcsLibraryConstants.LIBID:
                icsContentDo.setLibId(text);
                break;
            case IcsLibraryConstants.UPGRADETYPE:
                icsContentDo.setUpgradeType(text);
                break;
            case IcsLibraryConstants.ICS_INCLUDE_HDX_PROFILE:
                icsContentDo.setHdx(text);
                break;
            default:
                break;
        }
    }
}
