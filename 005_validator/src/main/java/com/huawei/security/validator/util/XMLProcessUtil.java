/*
 * Parses XML strings into dom4j documents and collects values out of XML trees in two ways. XPath
 * expressions are run against W3C DOM documents to gather element text and attribute values. dom4j
 * trees are walked to group every leaf value by its path. All XPath work goes through one shared
 * static XPath instance, so evaluation is serialized in xPathEvaluate. getXMLParamInfo also writes
 * each node it records into a map supplied by the caller.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The function of xml parser.
 *
 */
public class XMLProcessUtil {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Single XPath object shared by every caller; XPath instances are not thread-safe, and its
     * namespace context is replaced on each evaluation, which is why xPathEvaluate is
     * synchronized.
     */
    private static final XPath XPATH;

    /**
     * The constructor.
     */
    private XMLProcessUtil() {
    }

    static {
        XPathFactory factory = XPathFactory.newInstance();
        XPATH = factory.newXPath();
    }

    /**
     * dom4j convert xml string to document.
     *
     * @param xmlData xml string
     * @return dom4j document
     */
    public static Document getXMLDocument(String xmlData) throws ParseRequestDataException {
        if (xmlData == null) {
            LOG.error("[WSF-ParamValidate] Xml content is null.");
            throw new ParseRequestDataException("Xml content is null.");
        }
        // Work on a local copy so that the parameter is left untouched when leading and trailing
        // text is cut away.
        String xmlDataCopy = xmlData;
        int startIndex = xmlDataCopy.indexOf('<');
        int endIndex = xmlDataCopy.lastIndexOf('>');
        // Text before the first '<' and after the last '>' is dropped only when the input does not
        // already start with '<'. For example, "abc<a>1</a>zz" has startIndex 3 and endIndex 10,
        // so substring(3, 11) gives "<a>1</a>". Input that starts with '<' keeps any trailing
        // text.
        if (!xmlDataCopy.startsWith("<") && startIndex != -1 && endIndex != -1 &&
            endIndex > startIndex) {
            LOG.info("[WSF-ParamValidate] Delete xml bom info.");
            xmlDataCopy = xmlDataCopy.substring(startIndex, endIndex + 1);
        }
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(
                xmlDataCopy.getBytes(StandardCharsets.UTF_8));
            InputStreamReader reader =
                new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            SAXReader sax;
            // In "permit" mode a plain SAXReader is used, and its resolver answers every external
            // entity lookup with an empty InputSource instead of loading it; any other setting
            // uses WSFSaxRead.
            if ("permit".equals(FileCache.getInstance().getCommonConfigsBean().getXmlEntity())) {
                sax = new SAXReader();
                sax.setEntityResolver((publicId, systemId) -> new InputSource());
            } else {
                sax = new WSFSaxRead();
            }
            return sax.read(reader);
        } catch (DocumentException | IOException e) {
            LOG.error("[WSF-ParamValidate] Xml content parser occur exception: "
                + "DocumentException or IOException.");
            throw new ParseRequestDataException("Parse xml document exception failed.");
        }
    }

    /**
     * Get xml string param values.
     *
     * @param w3cDoc xml document
     * @param map namespace
     * @param paramName current key
     * @return param value list
     */
    public static List<String> getXMLParamValue(org.w3c.dom.Document w3cDoc,
        Map<String, String> map, String paramName) throws ParseRequestDataException {
        // An empty Optional from the evaluation becomes null here, and the method then returns an
        // empty list instead of throwing.
        NodeList nodes = xPathEvaluate(w3cDoc, map, paramName).orElse(null);
        List<String> valueList = new ArrayList<>(10);
        if (nodes == null || nodes.getLength() == 0) {
            LOG.info("[WSF-ParamValidate] Can't find xml node data, node is {}.",
                LogUtils.cleanLog(paramName));
            return valueList;
        }
        int length = nodes.getLength();
        for (int i = 0; i < length; i++) {
            Node node = nodes.item(i);
            // An element contributes PathUtil.getFirstTextContent and an attribute contributes its
            // value. Any other node type, such as a text node matched by text(), is logged and
            // skipped, so the list can be shorter than the number of matches.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String paraValue = PathUtil.getFirstTextContent(node);
                valueList.add(paraValue);
            } else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
                String paraValue = node.getNodeValue();
                valueList.add(paraValue);
            } else {
                LOG.error("[WSF-ParamValidate] Node type is error.");
            }
        }
        return valueList;
    }

    /**
     * Resolves namespace prefixes through the caller's map and returns the matched nodes. The
     * method is synchronized because it mutates the shared XPATH before compiling. A result that
     * is not a NodeList gives an empty Optional.
     */
    private static synchronized Optional<NodeList> xPathEvaluate(
        org.w3c.dom.Document parse, Map<String, String> map, String paramName)
        throws ParseRequestDataException {
        Object evaluate;
        try {
            // The context must be installed before compile, because prefixes in the expression are
            // resolved against it; a prefix missing from the map resolves to null.
            XPATH.setNamespaceContext(new NamespaceContext() {
                @Override
                public Iterator getPrefixes(String namespaceURI) {
                    return null;
                }

                @Override
                public String getPrefix(String namespaceURI) {
                    return null;
                }

                @Override
                public String getNamespaceURI(String prefix) {
                    return map.get(prefix);
                }
            });
            XPathExpression expr = XPATH.compile(paramName);
            evaluate = expr.evaluate(parse, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            // A malformed expression, or one that fails during evaluation, is reported together
            // with the expression text.
            throw new ParseRequestDataException("Exception occurred evaluate XPath: " + paramName);
        }
        if (evaluate instanceof NodeList) {
            return Optional.of((NodeList) evaluate);
        }
        return Optional.empty();
    }

    /**
     * Get XML param value information.
     *
     * @param doc w3c document
     * @param nameSpaces namespace
     * @param paramName current key
     * @param xpathObjectMap all element and attr node
     * @return map{xpath, xpath value}
     */
    public static Map<String, List<String>> getXMLParamInfo(org.w3c.dom.Document doc,
        Map<String, String> nameSpaces, String paramName, Map<Node, String> xpathObjectMap)
        throws ParseRequestDataException {
        LOG.info("[WSF-ParamValidate] Config pattern xpath is {}.",
            LogUtils.cleanLog(paramName));
        // Groups the matched values by the full path of each node, as built by
        // PathUtil.getFullXPath, so that several matches sharing a path end up under one key.
        NodeList nodes = xPathEvaluate(doc, nameSpaces, paramName).orElse(null);
        Map<String, List<String>> nodeInfoMap = new HashMap<>();
        if (nodes == null || nodes.getLength() == 0) {
            LOG.info("[WSF-ParamValidate] Can't find xml node data, node is {}.",
                LogUtils.cleanLog(paramName));
            return nodeInfoMap;
        }
        int length = nodes.getLength();
        for (int i = 0; i < length; i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                NodeList childNodes = element.getChildNodes();
                // An element is recorded only when PathUtil.elements returns false for its
                // children; otherwise it is skipped entirely and goes into neither map. Unlike
                // getXMLParamValue, the value taken here is getTextContent, which is all the
                // descendant text.
                if (!PathUtil.elements(childNodes)) {
                    getValueFromNode(nodeInfoMap, PathUtil.getFullXPath(element),
                        element.getTextContent());
                    // The node itself is the key and the value is always an empty string; only the
                    // set of keys carries information for the caller.
                    xpathObjectMap.put(element, "");
                }
            } else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
                Attr attribute = (Attr) node;
                getValueFromNode(nodeInfoMap,
                    PathUtil.getFullXPath(attribute), attribute.getTextContent());
                xpathObjectMap.put(attribute, "");
            } else {
                LOG.error("[WSF-ParamValidate] Node type is error.");
            }
        }
        return nodeInfoMap;
    }

    /**
     * Appends textContent to the list stored under fullXPath, creating a one-item list the first
     * time a path is seen. For example, two matches with the same full path give one key holding
     * two values.
     */
    private static void getValueFromNode(Map<String, List<String>> nodeInfoMap, String fullXPath,
        String textContent) {
        if (nodeInfoMap.containsKey(fullXPath)) {
            nodeInfoMap.get(fullXPath).add(textContent);
        } else {
            List<String> xpathList = new ArrayList<>(10);
            xpathList.add(textContent);
            nodeInfoMap.put(fullXPath, xpathList);
        }
    }

    /**
     * Get all XPath from root element.
     *
     * @param dom dom
     * @return all XPath
     */
    public static Map<String, XMLParamNumberCheckBean> getAllXPath(Document dom) {
        // Starts at the root element; the returned map goes from each dom4j path to the values
        // found there and how many times that path occurred.
        Map<String, XMLParamNumberCheckBean> xpathMap = new HashMap<>(16);
        org.dom4j.Element rootElement = dom.getRootElement();
        traverseXMLData(rootElement, xpathMap);
        return xpathMap;
    }

    /**
     * Every attribute of every element is recorded, but element text is recorded only for leaves,
     * meaning elements with no child elements; other elements are recursed into. dom4j's getPath
     * carries no position index, so sibling elements share a path. For example,
     * <r><i>1</i><i>2</i></r> yields "/r/i" with values [1, 2] and a count of 2.
     */
    private static void traverseXMLData(org.dom4j.Element element,
        Map<String, XMLParamNumberCheckBean> xpathMap) {
        // traverses through all attribute
        for (Iterator<Attribute> attributeIterator = element.attributeIterator();
            attributeIterator.hasNext();) {
            Attribute attribute = attributeIterator.next();
            String attrValue = attribute.getStringValue();
            String attributeXpath = attribute.getPath();
            if (xpathMap.containsKey(attributeXpath)) {
                XMLParamNumberCheckBean bean = xpathMap.get(attributeXpath);
                bean.getValueList().add(attrValue);
                // The count is kept equal to the number of values added under this path.
                bean.setRequestValueNumbers(bean.getRequestValueNumbers() + 1);
            } else {
                XMLParamNumberCheckBean bean = new XMLParamNumberCheckBean();
                List<String> valueObjectList = new ArrayList<>(10);
                valueObjectList.add(attrValue);
                bean.setValueList(valueObjectList);
                // A new bean's count is its initial value plus one, matching the single value just
                // stored.
                bean.setRequestValueNumbers(bean.getRequestValueNumbers() + 1);
                xpathMap.put(attributeXpath, bean);
            }
        }

        List<org.dom4j.Element> elements = element.elements();
        if (elements.isEmpty()) {
            // For a leaf element the string value is its text content.
            String nodeValue = element.getStringValue();
            String elementXpath = element.getPath();
            if (xpathMap.containsKey(elementXpath)) {
                XMLParamNumberCheckBean bean = xpathMap.get(elementXpath);
                bean.getValueList().add(nodeValue);
                bean.setRequestValueNumbers(bean.getRequestValueNumbers() + 1);
            } else {
                XMLParamNumberCheckBean bean = new XMLParamNumberCheckBean();
                List<String> valueObjectList = new ArrayList<>(10);
                valueObjectList.add(nodeValue);
                bean.setValueList(valueObjectList);
                bean.setRequestValueNumbers(bean.getRequestValueNumbers() + 1);
                xpathMap.put(elementXpath, bean);
            }
        } else {
            for (org.dom4j.Element elem : elements) {
                traverseXMLData(elem, xpathMap);
            }
        }
    }
}
