/*
 * Holds the body of an XML request and parses it into a dom4j Document when values are needed.
 * parseXmlValue parses only if no document is held yet, then evaluates an XPath using the
 * document's namespaces. getAllParamInfo always parses afresh and replaces the held document.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.util.PathUtil;
import com.huawei.security.validator.util.XMLProcessUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;

/**
 * 封装Xml提交的Http Servlet请求参数.
 */
public class XmlParameter extends Parameter {
    private String xmlData;

    private Document doc;

    /**
     * Creates an instance with no request URI, no encoding and no XML text; a document can then be
     * supplied through setDoc.
     */
    public XmlParameter() {
        super(null, null);
    }

    /**
     * 构造函数.
     *
     * @param request 请求数据
     */
    public XmlParameter(HttpServletRequest request, String xmlData, String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.xmlData = xmlData;
    }

    @Override
    public Object[] getParameterValue(String key) {
        return new Object[0];
    }

    /**
     * 解析xml.
     *
     * @param xpath xpath
     * @return List
     * @throws ParseRequestDataException ParseRequestDataException
     */
    public List<String> parseXmlValue(String xpath) throws ParseRequestDataException {

        if (doc == null) {
            doc = XMLProcessUtil.getXMLDocument(xmlData);
        }

        // When PathUtil.parse gives an empty Optional, null is passed on as the document.
        return XMLProcessUtil.getXMLParamValue(PathUtil.parse(doc)
            .orElse(null),
            getNameSpaces(),
            xpath);
    }

    public Map<String, XMLParamNumberCheckBean> getAllParamInfo() throws ParseRequestDataException {
        doc = XMLProcessUtil.getXMLDocument(xmlData);
        return XMLProcessUtil.getAllXPath(doc);
    }

    public Document getDocument() {
        return doc;
    }

    /**
     * Reads from the held document, which stays null until a parse or setDoc has run.
     */
    public Map<String, String> getNameSpaces() {
        return PathUtil.getNameSpaces(doc);
    }

    /**
     * 获取XML.
     *
     * @return String
     */
    public String getXmlData() {
        return xmlData;
    }

    /**
     * 设置doc.
     *
     * @param doc doc
     */
    public void setDoc(Document doc) {
        this.doc = doc;
    }
}
