/*
 * Carries an XML request body and parses it lazily into a dom4j Document that its methods share.
 * parseXmlValue evaluates an XPath against that document using the document's namespaces.
 * getAllParamInfo parses the body again and maps each XPath found to its check data. The
 * no-argument constructor leaves the body, URI and encoding null, so such an instance gets its
 * document only through setDoc.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.util.PathUtil;
import com.huawei.security.validator.util.XMLProcessUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import org.dom4j.Document;

/**
 * xml 数据类型
 *
 */
public class XmlParameter extends Parameter {
    /**
     * Xml字符对象
     */
    private String xmlData;

    /**
     * xml document对象
     */
    private Document doc;

    /**
     * 初始化XmlParameter
     */
    public XmlParameter() {
        super(null, null);
    }

    /**
     * 初始化XmlParameter对象
     *
     * @param request    httpServletRequest
     * @param xmlData    xml数据
     * @param requestUri 请求路径
     */
    public XmlParameter(HttpServletRequest request, String xmlData,String requestUri) {
        super(requestUri, request.getCharacterEncoding());
        this.xmlData = xmlData;
    }

    @Override
    public Object[] getParameterValue(String key) {
        return new Object[0];
    }

    /**
     * 使用xpath解析xml
     *
     * @param xpath xpath
     * @return List
     */
    public List<String> parseXmlValue(String xpath) throws ParseRequestDataException {
        // The body is parsed only once; a document from setDoc or from an earlier getAllParamInfo
        // is reused.
        if (doc == null) {
            doc = XMLProcessUtil.getXMLDocument(xmlData);
        }
        // An empty result from PathUtil.parse is passed on as null.
        return XMLProcessUtil.getXMLParamValue(PathUtil.parse(doc).orElse(null),getNameSpaces(),xpath);
    }

    /**
     * 解析xml格式数据，获取xpath和值的对应关系
     *
     * @return map
     * @throws ParseRequestDataException ParseRequestDataException
     */
    public Map<String, XMLParamNumberCheckBean> getAllParamInfo() throws ParseRequestDataException {
        // This always parses again and replaces any document set earlier.
        doc = XMLProcessUtil.getXMLDocument(xmlData);
        return XMLProcessUtil.getAllXPath(doc);
    }

    /**
     * 获取Document对象
     * @return Document
     */
    public Document getDocument() {
        // Null until a parse method or setDoc has run.
        return doc;
    }

    /**
     * 获取XML的命名空间
     *
     * @return Map
     */
    public Map<String, String> getNameSpaces() {
        // Reads the current document, so call this after parsing or after setDoc.
        return PathUtil.getNameSpaces(doc);
    }

    /**
     * 获取Xml数据
     * @return xmlData
     */
    public String getXmlData() {
        return this.xmlData;
    }

    /**
     * 设置Document对象
     * @param doc document对象
     */
    public void setDoc(Document doc) {
        this.doc = doc;
    }
}
