/*
 * Queries navigation trees stamped by NavInit, finding topic elements by id, url or position
 * through an XPath search and turning child elements into NaviContentDo items. getChilds and
 * getFirstFloor return a single level. getByTopicId and getByTopicUrl return the top level plus
 * every level on the path down to the found topic. getPreNode and getNextNode step backward and
 * forward through the tree in depth-first reading order. The public lookups return an empty list
 * or null when a key is blank or no element matches.
 */
package com.huawei.support.icscbb.hdx.common.navi.parse;

import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 导航树操作类
 *
 */
public class NaviParserUtils {

    /**
     * Matches any topic element in the whole document whose named attribute equals the value. The
     * first placeholder takes the attribute name, and the second takes the value inside single
     * quotes.
     */
    private static final String XPATH_EXPRESSION = "//topic[@%s='%s']";

    private NaviParserUtils() {
    }

    public static List<NaviContentDo> getChilds(Document document, String position) {
        // Returns only the direct children of the topic at the given position.
        if (document == null || StringUtils.isBlank(position)) {
            return new ArrayList<>();
        }
        Element node = getElementByPosition(document, position);
        if (node == null) { // 节点不存在时返回空列表
            return new ArrayList<>();
        }

        return getChildContentDtos(node);
    }

    /**
     * 获取第一层标题 根节点暂时无用
     *
     * @param document
     * @return
     */
    public static List<NaviContentDo> getFirstFloor(Document document) {
        // The root is not converted itself; its direct children form the first level.
        Element rootNode = document.getRootElement();
        if (rootNode == null) {
            return new ArrayList<>();
        }

        return getChildContentDtos(rootNode);
    }

    /**
     * 根据topicId查找对应的导航树
     *
     * @param document
     * @param topicId
     * @return
     */
    public static List<NaviContentDo> getByTopicId(Document document, String topicId) {
        if (document == null || StringUtils.isBlank(topicId)) {
            return new ArrayList<>();
        }
        Element node = getElementByTopic(document, topicId);

        if (node == null) { // 节点不存在时返回空列表
            return new ArrayList<>();
        }

        // Unlike getChilds, this returns every level on the path to the topic; see
        // getNavisForTargetNode.
        return getNavisForTargetNode(node);
    }

    public static List<NaviContentDo> getByTopicUrl(Document document, String topicUrl) {
        if (document == null || StringUtils.isBlank(topicUrl)) {
            return new ArrayList<>();
        }
        // 找到对应的topic节点
        Element node = getElementByTopicUrl(document, topicUrl);

        if (node == null) { // 节点不存在时返回空列表
            return new ArrayList<>();
        }

        // Same as getByTopicId, but the topic is matched on its url attribute.
        return getNavisForTargetNode(node);
    }

    /**
     * 获取上一个节点
     *
     * @param outerdoc
     * @param position
     * @return
     */
    public static Element getPreNode(Document outerdoc, String position) {
        if (outerdoc == null || StringUtils.isBlank(position)) {
            return null;
        }

        Element preNode = null;
        Element curNode = getElementByPosition(outerdoc, position);
        if (curNode == null) {
            return null;
        }

        Element parent = curNode.getParent();
        if (parent == null) {
            return null;
        }

        List<Element> elements = parent.elements();

        // If the current element is its parent's first child, the previous element is the parent,
        // unless the parent is named topics, in which case there is none. Otherwise it is the
        // deepest last descendant of the preceding sibling. Example: with siblings A (children A1
        // and A2, where A2 has child A2a) and B, the element before B is A2a.
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) == curNode) {
                if (i == 0) {
                    // 当前节点的上一个节点为父节点
                    preNode = Strings.CS.equals("topics", parent.getQName().getQualifiedName()) ? null : parent;
                } else {
                    preNode = getLastChild(elements.get(i - 1));
                }
                break;
            }
        }

        return preNode;
    }

    /**
     * Follows last children downward until it reaches a leaf, which is returned.
     */
    private static Element getLastChild(Element node) {
        if (node == null) {
            return null;
        }
        List<Element> elements = node.elements();

        if (CollectionUtils.isEmpty(elements)) {
            return node;
        } else {
            Element element = elements.get(elements.size() - 1);
            return getLastChild(element);
        }

    }

    /**
     * 获取下一个节点
     *
     * @param outerdoc
     * @param position
     * @return
     */
    public static Element getNextNode(Document outerdoc, String position) {
        if (outerdoc == null || StringUtils.isBlank(position)) {
            return null;
        }
        Element curNode = getElementByPosition(outerdoc, position);
        if (curNode == null) {
            return null;
        }

        List<Element> childrens = curNode.elements();
        // A child comes next in reading order; a leaf moves on to a sibling or to an ancestor's
        // sibling.
        if (CollectionUtils.isNotEmpty(childrens)) {
            // 如果有子节点,返回第一个子节点
            return childrens.get(0);
        } else {
            return getNext(curNode);
        }
    }

    /**
     * Returns the next sibling. If the element is a last child, it climbs to the nearest ancestor
     * that has a next sibling. Once the climb reaches an element without a parent, such as the
     * root, the result is null, which marks the end of the tree.
     */
    private static Element getNext(Element curNode) {
        Element nextNode = null;
        Element parent = curNode.getParent();

        if (parent == null) {
            return null;
        }

        List<Element> elements = parent.elements();

        int size = elements.size();
        for (int i = 0; i < size; i++) {
            if (elements.get(i) == curNode) {
                if (i == size - 1) {
                    nextNode = getNext(parent);
                } else {
                    nextNode = elements.get(i + 1);
                }
                break;
            }
        }
        return nextNode;
    }

    /**
     * 解析字典树xml，获取当前topic所在库的所有内容
     *
     * @param node
     * @return
     */
    private static List<NaviContentDo> getNavisForTargetNode(Element node) {

        // 用来存放position
        Stack<String> nodes = new Stack<>();

        // 用来获取對應的节点对应的Ele
        Map<String, Element> elementMap = new HashMap<>();

        // Climbs from the topic toward the root, pushing each ancestor's position on the stack and
        // mapping that position to its element. The climb stops at an element without a position
        // attribute or a parent, normally the root, and that element stays in parent for the next
        // step.
        Element parent = node;
        while (!isParentElementEmpty(parent)) {
            parent = parent.getParent();

            String position = getCurrentPosition(parent);
            if (position == null) {
                break;
            }

            nodes.push(position);

            elementMap.put(position, parent);

        }

        // 用来存放所有的导航树
        List<NaviContentDo> naviContentDos = new ArrayList<>();

        // The first level is the children of the topmost element reached, normally the root.
        List<NaviContentDo> navis = getChildContentDtos(parent);

        naviContentDos.addAll(navis);

        // Positions pop outermost first, so each pass finds the ancestor in the level just added
        // (matching position case-insensitively) and appends that ancestor's children. Example:
        // for a topic at "2.3.1", the stack holds "2.3" and then "2". The result is the top level,
        // then the children of "2", then the children of "2.3", which include the topic and its
        // siblings. The topic's own children are not included.
        while (!nodes.empty()) {

            String targetPostion = nodes.pop();

            for (int index = 0; index < navis.size(); index++) {
                if (Strings.CI.equals(targetPostion, navis.get(index).getPosition())) {
                    Element element = elementMap.get(navis.get(index).getPosition());
                    navis = getChildContentDtos(element);
                    naviContentDos.addAll(navis);

                    break;
                }
            }

        }

        return naviContentDos;
    }

    /**
     * 获取对应节点的position
     *
     * @param parent
     * @return
     */
    private static String getCurrentPosition(Element parent) {
        // A blank position yields null only for an element without a parent, which ends the climb.
        // Other blank positions yield "", so the climb continues past them.
        String position = parent.attributeValue("position");
        if (StringUtils.isBlank(position)) {
            if (parent.getParent() == null) {
                return null;
            }

            position = "";
        }

        return position;
    }

    /**
     * 判断父节点是否存在
     *
     * @param node
     * @return
     */
    private static boolean isParentElementEmpty(Element node) {
        // Returns true when the element has no parent or the parent has no qualified name. It is
        // checked before each step up, so the loop never moves to a null parent.
        Element parent = node.getParent();
        if (parent == null || parent.getQName() == null) {
            return true;
        }

        return false;
    }

    /**
     * 根据topic id寻找对应的节点Ele
     *
     * @param document
     * @param topicId
     * @return
     */
    public static Element getElementByTopic(Document document, String topicId) {
        return getElementByParam(document, getTopicXpathExpression("id", topicId));
    }

    /**
     * 根据topic url寻找对应的节点Ele
     *
     * @param document
     * @param topicUrl
     * @return
     */
    private static Element getElementByTopicUrl(Document document, String topicUrl) {
        return getElementByParam(document, getTopicXpathExpression("url", topicUrl));
    }

    /**
     * 根据position寻找对应的节点Ele
     *
     * @param document
     * @param position
     * @return
     */
    private static Element getElementByPosition(Document document, String position) {
        return getElementByParam(document, getTopicXpathExpression("position", position));
    }

    private static String getTopicXpathExpression(String parameter, String value) {
        // Replaces single quotes, double quotes and "<" with entity text before the value is
        // placed inside the quoted XPath literal. Locale.ENGLISH keeps the formatting independent
        // of the default locale. value must not be null.
        return String.format(Locale.ENGLISH, XPATH_EXPRESSION, parameter,
                value.replaceAll("'", "&apos;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;"));
    }

    /**
     * 获取对应方式指定的Ele
     *
     * @param document
     * @param param
     * @return
     */
    private static Element getElementByParam(Document document, String param) {
        Element rootNode = document.getRootElement();
        if (rootNode == null) {
            return null;
        }

        // The expression starts with //, so it searches the whole document even though it is
        // evaluated from the root. Only one node is returned when several topics share the value.
        Node tempNode = rootNode.selectSingleNode(param);

        // Non-element results, such as attributes or text, are treated as no match.
        if (tempNode != null && tempNode instanceof Element) {
            return (Element) tempNode;
        }

        return null;
    }

    /**
     * Builds one item per direct child from that child's attributes; any missing attribute leaves
     * its field null. parentPosition is this element's position, which is null for an unstamped
     * root. isParent is the string "true" when the child has child elements of its own.
     */
    private static List<NaviContentDo> getChildContentDtos(Element node) {
        List<NaviContentDo> navis = new ArrayList<>();
        // 获取父节点的position
        String parentPosition = node.attributeValue("position");
        List<Element> elements = node.elements();
        for (Element el : elements) {
            NaviContentDo.NaviContentDoBuilder<?, ?> builder = NaviContentDo.builder();
            // 获取docID
            builder.docId(el.attributeValue("docId"));
            builder.topicDocId(el.attributeValue("topicDocId"));
            // 获取topicID
            builder.topicId(el.attributeValue("id"));
            // 获取libID
            builder.libId(el.attributeValue("libId"));
            // 获取libV
            builder.libv(el.attributeValue("libVersion"));
            // 获取baseLibId
            builder.baseLibId(el.attributeValue("baseLibId"));
            // 获取baseLibv
            builder.baseLibv(el.attributeValue("baseLibVersion"));
            // 获取txt
            builder.name(el.attributeValue("txt"));
            // 获取topicUrl
            builder.topicUrl(el.attributeValue("url"));
            // 判断是否有子内容
            builder.isParent(el.elements().size() > 0 ? "true" : "false");
            // 获取子节点position
            builder.position(el.attributeValue("position"));
            // 获取子节点parentPosition
            builder.parentPosition(parentPosition);

            navis.add(builder.build());
        }
        return navis;
    }
}
