/*
 * Keeps the shared state and rules for the navigation-tree parse handlers. The constructor parses
 * a selection string into position marks and an office flag. Subclasses push onto pathStack when a
 * topic opens, and invokeAfter pops it when the topic closes, rebuilding that topic's 1-based
 * dotted path. While isFind is set, every descendant of the matched topic is taken, subject to
 * isSupport.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;

public abstract class IcsNaviParseAbstract {
    protected static final String XML_NODE_NAME_TOPIC = "topic";

    /**
     * 解析的导航树信息，key为节点位置，value为该节点的标记
     */
    protected Map<String, String> naviPositionMap = new HashMap<>();
    /**
     * 当前层级下一个topic的序号，初始为1
     */
    protected int currentIndex = 1;
    /**
     * Position of the matched topic whose close ends the hit state; it is cleared only if the
     * position attribute equals the rebuilt dotted path.
     */
    protected String currentPosition;
    /**
     * 是否处于命中节点的子树中，用来控制子树的收录
     */
    protected boolean isFind = false;
    protected Stack<Integer> pathStack = new Stack<>();
    /**
     * 非html/htm页面的topic是否保留
     * true 为保留,false 为丢弃
     */
    private boolean isSupportOffice = true;

    protected IcsNaviParseAbstract(String naviPositions) {
        initNaviPositionMap(naviPositions);
    }

    /**
     * 返回true的情况为保留，false需要丢弃
     */
    protected boolean isSupport(Attributes attributes) {
        String topicUrl = attributes.getValue("url");
        // html/htm页面始终保留
        if (Strings.CS.endsWithAny(StringUtils.toRootLowerCase(topicUrl), "html", "htm")) {
            return true;
        }
        return isSupportOffice;
    }

    /**
     * topic结束时出栈，并恢复同层下一个topic的序号
     */
    protected void invokeAfter(String qName) {
        if (!Strings.CS.equals(qName, XML_NODE_NAME_TOPIC)) {
            return;
        }
        // toArray lists the stack from bottom to top, so the stack [1,2] gives "1.2", the second
        // child of the first root topic.
        String position = StringUtils.join(pathStack.toArray(), ".");
        // 命中节点结束时退出命中状态
        if (Strings.CS.equals(position, currentPosition)) {
            isFind = false;
            currentPosition = StringUtils.EMPTY;
        }
        // Restores the sibling counter: closing "1.2" pops 2, so the next sibling gets index 3.
        currentIndex = pathStack.pop() + 1;
    }

    /**
     * 初始化条件，格式为 位置@标记|位置@标记$office标记，
     * office标记为1时保留非html/htm页面
     */
    private void initNaviPositionMap(String naviPositions) {
        if (StringUtils.isBlank(naviPositions)) {
            return;
        }
        String[] queryInfos = StringUtils.split(naviPositions, "$");
        // Example: "1.2@0|3@1$1" gives office flag true and the map {1.2=0, 3=1}. Any string that
        // does not split into exactly two parts leaves the map empty and the flag true, so no
        // topic matches.
        if (queryInfos.length != 2) {
            return;
        }
        isSupportOffice = Strings.CS.equals(queryInfos[1],"1");
        String selectedNodeInfo = queryInfos[0];
        String[] naviNodes = StringUtils.split(selectedNodeInfo, "\\|");
        Arrays.stream(naviNodes).forEach(naviPosition -> {
            String[] naviInfos = naviPosition.split("@");
            // Entries that do not split into a position and a mark are skipped.
            if (naviInfos.length == 2) {
                naviPositionMap.put(naviInfos[0], naviInfos[1]);
            }
        });
    }


}
