/*
 * Stamps dom4j navigation trees with document, library and position attributes, and merges
 * expansion trees into a base tree. The process* methods walk a tree depth-first and carry the
 * current path as a string with a leading dot: positionPush opens a ".0" segment on entry,
 * getPosition bumps that segment for each child, and positionPop closes it on exit. expand grafts
 * the children of an expansion document before, after or under a target topic found by its id.
 * addPageInfoToDom numbers elements in reading order and links each one to its neighbours' titles.
 * sortExpandLibs orders expansion packages by numeric priority.
 */
package com.huawei.support.icscbb.hdx.common.navi.parse;

import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dto.HdxPageInfoDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviExpandDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 导航树初始化类
 *
 */
public class NavInit {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(NavInit.class);

    private NavInit() {
    }

    /**
     * 初始化基础库导航树，为各节点添加 docId、topicDocId、baseLibId、baseLibVersion 及层级编号 position
     *
     * @param baseLib
     * @param document
     * @return
     */
    public static Document init(NaviBaseDo baseLib, Document document) {
        Document dom = document;
        // If either argument is null, the given document is returned unchanged; otherwise it is
        // edited in place and the same instance is returned.
        if (document == null || baseLib == null) {
            return dom;
        }
        // The root itself gets no attributes. Numbering starts from an empty path, so the root's
        // first child becomes "1" and that child's first child becomes "1.1".
        Element root = dom.getRootElement();
        // 初始化
        processBaseNode(StringUtils.EMPTY, baseLib, root);

        return dom;
    }

    /**
     * 导航树合并
     *
     * @param targetTopicId
     * @param targetPosition
     * @param baseDom
     * @param expandDom
     */
    public static void expand(String targetTopicId, String targetPosition, Document baseDom, Document expandDom) {
        // Nothing is merged if either tree is missing.
        if (baseDom == null || expandDom == null) {
            return;
        }

        Element expand = expandDom.getRootElement();

        Element element = null;
        String ps = targetPosition;

        // The topic lookup is tried only when both id and position are non-blank. Otherwise, or
        // when no topic has that id, the expansion's children are appended under the base root,
        // whatever position was asked for.
        if (StringUtils.isNoneBlank(targetTopicId, targetPosition)) {
            element = NaviParserUtils.getElementByTopic(baseDom, targetTopicId);
        }

        if (element == null) {
            element = baseDom.getRootElement();
            ps = NaviHdxConstants.PACKAGE_AFTER;
        }

        if (expand == null || element == null) {
            return;
        }

        // A position string that matches none of the three constants leaves the base tree
        // unchanged.
        switch (ps) {
        case NaviHdxConstants.PACKAGE_UP:
            expandPackageUp(element, expand);
            break;
        case NaviHdxConstants.PACKAGE_DOWN:
            expandPackageDown(element, expand);
            break;
        case NaviHdxConstants.PACKAGE_AFTER:
            expandPackageAfter(element, expand);
            break;
        default:
            break;
        }

    }

    /**
     * Appends the expansion's top-level elements as the last children of the target, so they
     * become its descendants rather than its siblings.
     */
    private static void expandPackageAfter(Element targetElement, Element expand) {
        List<Element> elements = targetElement.elements();

        List<Element> expands = delTopicsNode(expand);

        elements.addAll(expands);
    }

    private static void expandPackageDown(Element targetElement, Element expand) {
        putExpandPackage(1, targetElement, expand);
    }

    private static void expandPackageUp(Element targetElement, Element expand) {
        putExpandPackage(0, targetElement, expand);
    }

    /**
     * Inserts the expansion's top-level elements into the target's parent. The index is
     * defaultIndex plus the number of siblings before the target, so 0 puts them directly before
     * the target and 1 directly after it. Example: if the target has two siblings before it, up
     * gives index 2 and down gives index 3.
     */
    private static void putExpandPackage(int defaultIndex, Element targetElement, Element expand) {
        Element parent;
        int index = defaultIndex;

        parent = targetElement.getParent();

        // dom4j's elements() list is backed by the element, so inserting into this list changes
        // the tree.
        List<Element> elements = parent.elements();

        // Identity comparison finds the exact target node rather than an equal-looking one.
        for (Element sibling : elements) {
            if (sibling == targetElement) {
                break;
            }
            index++;
        }

        List<Element> expands = delTopicsNode(expand);

        // 将expand-topics中的子级节点移动至指定节点前后的位置
        elements.addAll(index, expands);
    }

    /**
     * Detaches each top-level element of the expansion from its parent, because dom4j rejects
     * adding a node that still has a parent. The list returned is the expansion root's own element
     * list.
     */
    private static List<Element> delTopicsNode(Element expand) {
        List<Element> elements = expand.elements();

        for (Element element : elements) {
            element.setParent(null);
        }
        return elements;
    }

    /*
     * 生成层级id
     */
    /**
     * 为导航树添加编号
     * <p>
     * 1.为所有的topic节点动态生成了编号，编号代表了每个节点处在整个树结构中的位置
     * 2.在移植拓展插件时，还能向上(往菜单栏方向)查找到该拓展插件所附属的基础主库名
     *
     * @param position
     * @param baseLib
     * @param root
     * @return
     */
    public static String processExpandNode(String position, NaviBaseDo baseLib, Element root) {
        // Uses the same depth-first numbering as processBaseNode, applied to expansion trees. It
        // stamps docId, the base library id and version, and position, but never writes
        // topicDocId. position is the parent's path with a leading dot (empty for the root), and
        // the written attribute drops that dot. The method returns the same path it was given.
        List<Element> elements = root.elements();
        String nowPosition = positionPush(position);
        for (Element node : elements) {
            nowPosition = getPosition(nowPosition);
            node.addAttribute("docId", baseLib.getDocId());
            node.addAttribute("baseLibId", baseLib.getLibId());
            node.addAttribute("baseLibVersion", baseLib.getLibV());
            node.addAttribute("position", nowPosition.substring(1));
            nowPosition = processExpandNode(nowPosition, baseLib, node);
        }
        return positionPop(nowPosition);
    }

    private static String processBaseNode(String position, NaviBaseDo baseLib, Element root) {
        List<Element> elements = root.elements();
        // Example: from "" the first child becomes ".1" and is stored as "1". Recursing with ".1"
        // pushes ".1.0", so its children become "1.1" and "1.2". The pop then returns ".1", and
        // the next sibling becomes "2".
        String nowPosition = positionPush(position);
        for (Element node : elements) {
            nowPosition = getPosition(nowPosition);
            node.addAttribute("docId", baseLib.getDocId());
            // In a base tree, docId and topicDocId are both the base library's docId.
            node.addAttribute("topicDocId", baseLib.getDocId());
            node.addAttribute("baseLibId", baseLib.getLibId());
            node.addAttribute("baseLibVersion", baseLib.getLibV());
            node.addAttribute("position", nowPosition.substring(1));
            // 递归处理该节点下面的每个子节点
            nowPosition = processBaseNode(nowPosition, baseLib, node);
        }
        return positionPop(nowPosition);
    }

    public static String processPatchNode(String position, NaviBaseDo baseLib, NaviBaseDo patchLib, Element root) {
        List<Element> elements = root.elements();
        String nowPosition = positionPush(position);
        // docId always comes from the patch library, while baseLibId and baseLibVersion always
        // come from the base library.
        for (Element node : elements) {
            nowPosition = getPosition(nowPosition);
            node.addAttribute("docId", patchLib.getDocId());
            node.addAttribute("topicDocId", patchLib.getDocId());
            // 如果是针对基础库的插件
            if (Strings.CS.equals(node.attributeValue("libId"), baseLib.getLibId())
                    && Strings.CS.equals(node.attributeValue("libVersion"), baseLib.getLibV())) {
                // Overrides the patch docId written just above, so topics whose own libId and
                // libVersion both match the base library (case-sensitive) point at the base
                // document.
                node.addAttribute("topicDocId", baseLib.getDocId());
            }
            node.addAttribute("baseLibId", baseLib.getLibId());
            node.addAttribute("baseLibVersion", baseLib.getLibV());

            node.addAttribute("position", nowPosition.substring(1));
            nowPosition = processPatchNode(nowPosition, baseLib, patchLib, node);
        }
        return positionPop(nowPosition);
    }

    /**
     * Like processExpandNode, except that docId comes from the patch library while baseLibId and
     * baseLibVersion come from the base library. topicDocId is not set.
     */
    public static String processExpandToPatch(String position, NaviBaseDo baseLib, NaviBaseDo patchLib, Element root) {
        List<Element> elements = root.elements();
        String nowPosition = positionPush(position);
        for (Element node : elements) {
            nowPosition = getPosition(nowPosition);
            node.addAttribute("docId", patchLib.getDocId());
            node.addAttribute("baseLibId", baseLib.getLibId());
            node.addAttribute("baseLibVersion", baseLib.getLibV());
            node.addAttribute("position", nowPosition.substring(1));
            nowPosition = processExpandToPatch(nowPosition, baseLib, patchLib, node);
        }
        return positionPop(nowPosition);
    }

    /*
     * 加入pageNum
     */
    public static void addPageInfoToDom(Document dom) {
        // Numbers every element below the root in depth-first pre-order, starting at 0, and stores
        // the count on the root as topicTotal. A root without children gets topicTotal 0 because
        // the helper returns null.
        int index = 0;
        String preName = "";
        Element root = dom.getRootElement();
        HdxPageInfoDo info = addPageInfoToDom(index, preName, null, root);
        if (info != null) {
            index = info.getIndex();
        }
        root.addAttribute("topicTotal", String.valueOf(index));
    }

    /**
     * Returns null when the element has no children, which tells the caller that its running
     * index, previous title and previous element are still current. Otherwise it returns the next
     * free index, the last element numbered in this subtree, and that element's txt.
     */
    private static HdxPageInfoDo addPageInfoToDom(int index, String preName, Element preElement, Element root) {
        Iterator<Element> iterator = root.elementIterator();
        // 判断该节点下面是否还有子节点
        if (!iterator.hasNext()) {
            return null;
        }

        String newPreName = preName;
        Element newPreElement = preElement;
        int tempIndex = index;
        // 如果有的话
        while (iterator.hasNext()) {
            /**
             * 当前节点的index、前一个节点的txt、下一个节点的txt
             */
            Element next = iterator.next();
            // index
            next.addAttribute("pageNum", String.valueOf(tempIndex++));
            // preTitle
            next.addAttribute("preName", newPreName);
            // postTitle
            next.addAttribute("nextName", "");

            // 处理上一个标签的nextTitle
            if (newPreElement != null) {
                // The element read just before this one, possibly in another branch, gets this
                // title as its nextName. Only the last element of the tree keeps the empty value
                // set above.
                newPreElement.addAttribute("nextName", next.attributeValue("txt"));
            }

            newPreName = next.attributeValue("txt");
            newPreElement = next;
            // The subtree is numbered before the next sibling, and the returned state makes that
            // sibling's preName the txt of this node's last descendant rather than this node's own
            // txt.
            HdxPageInfoDo info = addPageInfoToDom(tempIndex, newPreName, newPreElement, next);
            if (info != null) {
                newPreName = info.getPreName();
                newPreElement = info.getPreElement();
                tempIndex = info.getIndex();
            }

        }
        return HdxPageInfoDo.builder().index(tempIndex).preElement(newPreElement).preName(newPreName).build();
    }

    /**
     * 获取每层下的编号
     *
     * @param position
     * @return
     */
    private static String getPosition(String position) {
        // Increments the last dot-separated segment, so ".2.3" becomes ".2.4". The input must
        // contain a dot and end in an integer, which positionPush guarantees.
        int index = position.lastIndexOf(".");

        int nowPosition = Integer.parseInt(position.substring(index + 1)) + 1;

        return position.substring(0, index) + "." + nowPosition;

    }

    /**
     * 更新层级
     *
     * @param position
     * @return
     */
    private static String positionPush(String position) {
        // Opens a new level with counter 0, so the first getPosition call yields 1. For example,
        // "" becomes ".0" and ".2" becomes ".2.0".
        return position + ".0";
    }

    /**
     * 更新层级
     *
     * @param position
     */
    private static String positionPop(String position) {
        // Drops the last segment, closing the level opened by positionPush; for example, ".2.4"
        // becomes ".2".
        int index = position.lastIndexOf(".");

        return position.substring(0, index);
    }

    /**
     * 扩展包排序
     *
     * @param expands
     */
    public static void sortExpandLibs(List<NaviExpandDo> expands) {
        // Null or empty lists are left untouched.
        if (CollectionUtils.isEmpty(expands)) {
            return;
        }
        // 将获取的内容按照优先级进行排序
        Collections.sort(expands, new Comparator<NaviExpandDo>() {

            @Override
            public int compare(NaviExpandDo first, NaviExpandDo second) {
                // 优先级从低往高
                BigDecimal priorityOne = getBigDecimal(first.getTargetPriority());
                BigDecimal priorityTwo = getBigDecimal(second.getTargetPriority());
                // BigDecimal compareTo ignores scale, so "1.0" and "1" compare as equal.
                return priorityOne.compareTo(priorityTwo);
            }
        });
    }

    private static BigDecimal getBigDecimal(String priorityStr) {

        // Blank and unparsable priorities both count as 0, so they sort together with an explicit
        // "0" and ahead of any positive priority.
        if (StringUtils.isBlank(priorityStr)) {
            return BigDecimal.ZERO;
        }
        BigDecimal priority;
        try {
            priority = new BigDecimal(priorityStr);
        } catch (NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetBigDecimal error.", e);
            // 如果字符串无法解析为数字，则默认为0
            priority = BigDecimal.ZERO;
        }

        return priority;
    }

}
