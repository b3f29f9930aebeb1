/*
 * Fills one HdxContentDo from an HDX XML description as a SAX handler. startElement records the
 * current element and clears the text buffer, and a PROFILE or TARGET element also sets the
 * section that later text belongs to. characters gathers text and sends it through setProfileAtr
 * to the profile setters or the target setter, according to that section and the current element
 * name. endElement puts the section back to PROFILE after target-related blocks. endDocument adds
 * the load time and the file's modification time, and derives a base library version for mend
 * libraries that lack one.
 */
package com.huawei.support.icscbb.hdx.common.content.parse;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析层解析类-Hdx文件
 *
 */
public class SaxHdxLib extends DefaultHandler implements HdxLibraryConstants {
    /**
     * Hdx文件名抽象对象
     */
    private final HdxContentDo hdx;

    /**
     * myNodeName
     */
    private String myNodeName;

    /**
     * lastnodeName
     */
    private String lastNodeName;

    /**
     * myText
     */
    private String myText = "";

    /**
     * SaxHdxLib Constructor
     *
     * @param hdx Hdx文件名抽象对象
     */
    public SaxHdxLib(final HdxContentDo hdx) {
        super();
        // The object is filled in place, so the caller reads its fields after parsing; its path
        // must already be set, because endDocument opens the file from it.
        this.hdx = hdx;
    }

    /**
     * 解析层解析开始
     *
     * @param uri       uri
     * @param name      name
     * @param nodeName  nodeName
     * @param atts      atts
     */
    @Override
    public void startElement(String uri, String name, String nodeName, Attributes atts) {
        myNodeName = nodeName;
        // Clearing the buffer at every start tag keeps the text of one element from carrying into
        // the next.
        myText = "";
        switch (myNodeName) {
            case PROFILE:
            case TARGET:
                // Only these two elements switch sections; every other element inherits the
                // section of the enclosing block.
                lastNodeName = myNodeName;
                break;
            default:
                break;
        }
    }

    /**
     * characters
     *
     * @param ch        字符
     * @param offset    间隔
     * @param length    长度
     */
    @Override
    public void characters(final char[] ch, final int offset, final int length) {
        String text = new String(ch, offset, length);
        // Chunks that are only whitespace, such as indentation between tags, are never appended.
        if (!"".equals(text.trim())) {
            myText += text;
        }
        if (!"".equals(myText.trim())) {
            // SAX may deliver an element's text over several calls, and each call re-applies the
            // whole text gathered so far, so the last call leaves the full value. Some PROFILE or
            // TARGET start must come before any non-blank text, because a switch on a null String
            // throws NullPointerException.
            setProfileAtr(myText.trim());
        }
    }

    /**
     * endElement
     *
     * @param uri       uri
     * @param name      name
     * @param nodeName  nodeName
     */
    @Override
    public void endElement(String uri, String name, String nodeName) {
        switch (nodeName) {
            case TARGET:
            case INFOTYPE:
            case OPERATETYPE:
                // Closing a TARGET, INFOTYPE or OPERATETYPE block routes any later text back to
                // the profile setters.
                lastNodeName = PROFILE;
                break;
            default:
                break;
        }
    }

    /**
     * endDocument
     */
    @Override
    public void endDocument() {
        final String path = hdx.getPath();
        // java.io.File.lastModified returns 0 when the file does not exist.
        hdx.setLoadTime(System.currentTimeMillis());
        File file = FileUtils.getFile(path);
        hdx.setLastModified(file.lastModified());
        // The version is derived only when BASELIBVERSION and the target's libV were both absent;
        // a mend library must then carry a LIBVERSION, or libV.length() fails on null.
        if (LIBTYPE_MEND.equals(hdx.getLibType()) && hdx.getBaseLibV() == null) {
            String libV = hdx.getLibV();
            // Versions longer than LIB_MEND_BASE_VERSION_LEN keep only that prefix, and shorter or
            // equal ones are used whole.
            if (libV.length() > LIB_MEND_BASE_VERSION_LEN) {
                hdx.setBaseLibV(libV.substring(0, LIB_MEND_BASE_VERSION_LEN));
            } else {
                hdx.setBaseLibV(libV);
            }
        }
    }

    /**
     * setprofileAtr
     *
     * @param value     值
     */
    private void setProfileAtr(String value) {
        switch (lastNodeName) {
            case PROFILE:
                // profile标签内元素内容的添加
                setProfileAtr1(myNodeName, value);
                // Both setters run on each value, and each ignores the element names it does not
                // handle.
                setProfileAtr2(myNodeName, value);
                break;
            case TARGET:
                // 添加文件属性
                setTargetAtr(myText.trim());
                break;
            default:
                break;
        }
    }

    /**
     * 添加profile标签内的值1
     *
     * @param nodeName 结点名
     * @param value    值
     */
    private void setProfileAtr1(String nodeName, String value) {
        switch (nodeName) {
            case LIBID:
                hdx.setLibId(value);
                // The base id defaults to the library's own id, and a TARGET_LIBID that is read
                // later overrides it.
                hdx.setBaseLibId(hdx.getLibId());
                break;
            case LIBVERSION:
                hdx.setLibV(value);
                break;
            case LIBNAME:
                hdx.setLibName(value);
                break;
            case PRODUCTTYPE:
                hdx.setProductName(value);
                break;
            case PRODUCTVERSION:
                hdx.setProductV(value);
                break;
            case ISSUEDATE:
                hdx.setIssueDate(value);
                break;
            default:
                break;
        }
    }

    /**
     * 添加profile标签内的值2
     *
     * @param nodeName 结点名
     * @param value    值
     */
    private void setProfileAtr2(String nodeName, String value) {
        switch (nodeName) {
            case LANGUAGE:
                hdx.setLang(value);
                break;
            case LIBTYPE:
                hdx.setLibType(value);
                break;
            case BASELIBVERSION:
                hdx.setBaseLibV(value);
                break;
            case HOMEPAGE:
                hdx.setHomepage(value);
                break;
            case CUSTOMERNAME:
                hdx.setCustomerName(value);
                break;
            case AUTOUPDATEFROMME:
                hdx.setAutoUpdateFromMe(value);
                break;
            case AUTOUPDATETOME:
                hdx.setAutoUpdateToMe(value);
                break;
            default:
                break;
        }
    }

    /**
     * hdx文件属性添加
     *
     * @param value 值
     */
    private void setTargetAtr(String value) {
        switch (myNodeName) {
            case TARGET_LIBID:
                hdx.setBaseLibId(value);
                break;
            case TARGET_LIBV:
                hdx.setBaseLibV(value);
                break;
            case TARGET_TOPICID:
                hdx.setBaseTopicId(value);
                break;
            case TARGET_POSITION:
                hdx.setPosition(value);
                break;
            case TARGET_PRIORITY:
                hdx.setPriority(value);
                break;
            case TARGET_V_A:
                hdx.setVersionAvailability(value);
                break;
            default:
                break;
        }
    }

}
