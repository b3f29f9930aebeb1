package com.huawei.security.validator.util;

import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParseRequestDataException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.DOMWriter;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Method level utility class, used to parse the common method of XML.
 * For internal use only.
 */
public class PathUtil {

    /**
     * Get the full path of the  current node ： /root/parent/child
     *
     * @param currentNode The current node
     * @return The full path
     */
    public static String getFullXPath(Node currentNode) {
        // Handles element, document and attribute nodes; any other type throws
        // IllegalStateException. The stack reverses the upward walk so the root comes out first.
        // Example: attribute id on child under root gives "/root/child/@id". A document node gives
        // an empty result. No positional index is added, so siblings with the same name share a
        // path.
        Stack<Node> nodeStack = new Stack<>();
        StringBuilder xpathBuffer = new StringBuilder();
        nodeStack.push(currentNode);
        Node parent;
        switch (currentNode.getNodeType()) {
            case Node.ELEMENT_NODE:
            case Node.DOCUMENT_NODE:
                parent = currentNode.getParentNode();
                break;
            case Node.ATTRIBUTE_NODE:
                // An attribute's getParentNode() is null in DOM, so the owner element is used to
                // climb.
                parent = ((Attr) currentNode).getOwnerElement();
                break;
            default:
                throw new IllegalStateException("Unexpected Node type" + currentNode.getNodeType());
        }
        // Stops below the document node, which contributes no path step.
        while (parent != null && parent.getNodeType() != Node.DOCUMENT_NODE) {
            nodeStack.push(parent);
            parent = parent.getParentNode();
        }
        Node node;
        while (!nodeStack.isEmpty() && (node = nodeStack.pop()) != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                xpathBuffer.append("/").append(getLocalNameWithNS(node.getNodeName()));
            }
            if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
                xpathBuffer.append("/@");
                xpathBuffer.append(getLocalNameWithNS(node.getNodeName()));
            }
        }
        return xpathBuffer.toString();
    }


    /**
     * Get the namespaces
     *
     * @param doc The Document
     * @return The namespaces map
     */
    public static Map<String, String> getNameSpaces(Document doc) {
        // Only namespaces declared on the root element are collected. Declarations on nested
        // elements are not seen.
        Map<String, String> map = new HashMap<>();
        Element rootElement = doc.getRootElement();
        for (Iterator iterator = rootElement.declaredNamespaces().iterator(); iterator.hasNext(); ) {
            Namespace namespace = (Namespace) iterator.next();
            String prefix = namespace.getPrefix();
            String uri = namespace.getURI();

            map.put(prefix, uri);
        }

        return map;
    }

    /**
     * Check if the node list has Element Node
     *
     * @param childNodes The node list
     * @return True/False
     */
    public static boolean elements(NodeList childNodes) {
        // True on the first element child. Text, comments and an empty list give false.
        for (int j = 0; j < childNodes.getLength(); j++) {
            if (childNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the local name of the Element/Attribute name. For example,
     * if the Element name is a:b, it will return b. This method can skip
     * the namespace that appears in the XML file.
     *
     * @param qualifiedName The node name
     * @return Local name
     */
    public static String getLocalNameWithNS(String qualifiedName) {
        // With the "permit" setting, names keep their prefix. Otherwise the prefix is stripped:
        // "a:b" gives "b". The setting is read on every call.
        boolean isPermit = "permit".equals(FileCache.getInstance().getCommonConfigsBean().getXmlEntity());
        if (isPermit) {
            return qualifiedName;
        }

        String localName;
        int index = qualifiedName.indexOf(":");
        // A colon at position 0 (":b") is not treated as a prefix separator, so the name is kept.
        if (index > 0) {
            localName = qualifiedName.substring(index + 1);
        } else {
            localName = qualifiedName;
        }
        return localName;
    }

    /**
     * Convert Dom4J document to W3C document
     *
     * @param doc Dom4J document
     * @return W3C document
     * @throws ParseRequestDataException when the conversion fails
     */
    public static Optional<org.w3c.dom.Document> parse(Document doc)
            throws ParseRequestDataException {
        // A null document yields an empty Optional instead of an exception.
        if (doc == null) {
            return Optional.empty();
        }
        try {
            DOMWriter domWriter = new DOMWriter();
            org.w3c.dom.Document document = domWriter.write(doc);
            return Optional.of(document);
        } catch (DocumentException e) {
            throw new ParseRequestDataException("Parse xml document exception failed.");
        }
    }

    /**
     * Get the first level text context
     *
     * @param node the node
     * @return the first level text context
     */
    public static String getFirstTextContent(Node node) {
        // Only direct text children are concatenated. Text inside child elements and CDATA
        // sections is skipped. Example: <a>x<b>y</b>z</a> gives "xz".
        NodeList childList = node.getChildNodes();
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < childList.getLength(); i++) {
            Node child = childList.item(i);
            if (child.getNodeType() == Node.TEXT_NODE) {
                content.append(child.getTextContent());
            }
        }
        return content.toString();
    }
}
