/*
 * Holds the state shared by the handlers that select navi XML topics with a position query. The
 * constructor fills naviPositionMap and the office flag. Subclasses push onto pathStack when a
 * topic starts, and invokeAfter rebuilds the closing topic's dotted position to end a selected
 * subtree and advance the sibling index.
 */
package com.huawei.support.icscbb.hdx.common.navi.dao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;

/**
 * Description: <航标服务> <br>
 * 导航解析Handler的公共类 <br>
 */
public abstract class HdxNaviParseAbstract{

    protected Map<String, String> naviPositionMap = new HashMap<>();

    protected int currentIndex = 1;

    protected String currentPosition;

    protected boolean isFind = false;

    protected Stack<Integer> pathStack = new Stack<>();

    private boolean isSupportOffice = true;

    protected HdxNaviParseAbstract(String naviPositions) {
        initNaviPositionMap(naviPositions);
    }

    /**
     * 判断导航实体是否支持office版本
     * @param attributes 导航实体信息
     * @return 支持true 不支持false
     */
    protected boolean isSupport(Attributes attributes) {
        String topicUrl = attributes.getValue("url");
        if (Strings.CS.endsWithAny(StringUtils.toRootLowerCase(topicUrl), "html", "htm")) {
            return true;
        }
        return isSupportOffice;
    }

    /**
     * 处理离开此节点
     * @param name 节点名称
     */
    protected void invokeAfter(String name) {
        if (!Strings.CS.equals(name, "topic")) {
            return;
        }
        // The stack holds the 1-based sibling index of each open topic, so the second child of the
        // third top-level topic closes as "3.2". This must match the format of the position
        // attribute, or isFind never resets.
        String position = StringUtils.join(pathStack.toArray(), ".");
        if (Strings.CS.equals(position, currentPosition)) {
            isFind = false;
            currentPosition = "";
        }
        // Each topic end must pair with the push from its start; an extra end empties the stack,
        // and pop then throws EmptyStackException.
        currentIndex = pathStack.pop() + 1;
    }


    /**
     * 初始化导航位置参数
     * @param naviPositions 导航参数信息
     */
    private void initNaviPositionMap(String naviPositions) {
        if (StringUtils.isBlank(naviPositions)) {
            return;
        }
        // The expected form is "pos@flag|pos@flag$office". A query that doesn't split into exactly
        // two parts leaves the map empty and office support on. Node entries without exactly one @
        // are skipped.
        String[] queryInfos = naviPositions.split("\\$");
        if (queryInfos.length != 2) {
            return;
        }
        isSupportOffice = Strings.CS.equals(queryInfos[1],"1");
        String selectedNodeInfo = queryInfos[0];
        String[] naviNodes = selectedNodeInfo.split("\\|");
        Arrays.stream(naviNodes).forEach(naviPosition -> {
            String[] naviInfos = naviPosition.split("@");
            if (naviInfos.length == 2) {
                naviPositionMap.put(naviInfos[0], naviInfos[1]);
            }
        });
    }
}
