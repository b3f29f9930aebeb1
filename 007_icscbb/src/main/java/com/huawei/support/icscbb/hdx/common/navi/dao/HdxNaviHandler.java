/*
 * Collects the topic elements of a navi XML that a position query selects, as NaviContentDo
 * entries in document order, using the stack and flag state in HdxNaviParseAbstract. invoke
 * handles the start of a topic and invokeAfter handles its end. A selected position with flag "0"
 * adds itself and its whole subtree, while any other flag adds only that node. Every addition must
 * pass isSupport.
 */
package com.huawei.support.icscbb.hdx.common.navi.dao;

import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;

/**
 * Description: <航标服务> <br>
 * 导航查询解析Handler <br>
 */
public class HdxNaviHandler extends HdxNaviParseAbstract implements EventListener {

    /**
     * This list is filled during the parse, and getNaviContentDoList returns it directly, so
     * callers get the same mutable list.
     */
    private List<NaviContentDo> naviContentDoList = new ArrayList<>();

    /**
     * 构造函数
     * @param naviPositions 导航查询参数
     */
    public HdxNaviHandler(String naviPositions) {
        super(naviPositions);
    }

    /**
     * 获取导航实体列表
     * @return 导航实体列表
     */
    public List<NaviContentDo> getNaviContentDoList() {
        return naviContentDoList;
    }

    @Override
    public void invoke(String name, Attributes attributes, ParserContext parserContext){
        if (!Strings.CS.equals(name, "topic")) {
            return;
        }
        pathStack.push(currentIndex);
        currentIndex = 1;
        if (isFind) {
            if (isSupport(attributes)) {
                naviContentDoList.add(getNaviContentDo(attributes));
            }
            return;
        }
        String position = attributes.getValue("position");
        if (naviPositionMap.containsKey(position)) {
            currentPosition = position;
            String isCreate = naviPositionMap.get(position);
            // Flag "0" turns on collection of all descendants until invokeAfter leaves this
            // position; for example, query "2@0$1" yields topic 2 plus every topic under it.
            isFind = Strings.CS.equals(isCreate, "0");
            if (isSupport(attributes)) {
                naviContentDoList.add(getNaviContentDo(attributes));
            }
        }
    }

    @Override
    public void invokeAfter(String name, ParserContext parserContext) {
        super.invokeAfter(name);
    }

    /**
     * 组装导航实体数据
     * @param attributes 文档信息
     * @return 导航实体数据
     */
    private NaviContentDo getNaviContentDo(Attributes attributes) {
        // Attributes missing from the element become null fields, because SAX getValue returns
        // null for an absent attribute.
        NaviContentDo.NaviContentDoBuilder<?, ?> builder = NaviContentDo.builder();
        builder.topicId(attributes.getValue("id"));
        builder.topicDocId(attributes.getValue("topicDocId"));
        builder.name(attributes.getValue("txt"));
        builder.topicUrl(attributes.getValue("url"));
        builder.position(attributes.getValue("position"));
        return builder.build();
    }
}
