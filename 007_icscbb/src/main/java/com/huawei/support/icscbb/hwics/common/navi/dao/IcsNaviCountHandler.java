/*
 * Counts the topic elements of a navigation tree that would be collected for the positions given
 * to the constructor, without building any objects. The walk and the filters come from
 * IcsNaviParseAbstract. The parser must call invoke when a topic opens and invokeAfter when it
 * closes, in document order. getCount is meaningful only after the whole document has been fed
 * through.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;

/**
 * 统计导航树中需要收录的topic数量
 *
 */
public class IcsNaviCountHandler extends IcsNaviParseAbstract implements EventListener {
    /**
     * Only ever grows, so one instance serves a single parse.
     */
    private int count;

    public IcsNaviCountHandler(String naviPositions) {
        super(naviPositions);
    }

    public int getCount() {
        return count;
    }

    @Override
    public void invoke(String qName, Attributes attributes, ParserContext parserContext) {
        if (!Strings.CS.equals(qName, XML_NODE_NAME_TOPIC)) {
            return;
        }
        // Pushed before any filtering, so every topic, matched or not, has a matching pop in
        // invokeAfter.
        pathStack.push(currentIndex);
        currentIndex = 1;
        if (isFind) {
            if (isSupport(attributes)) {
                count++;
            }
            return;
        }
        String position = attributes.getValue("position");
        if (!naviPositionMap.containsKey(position)) {
            return;
        }
        currentPosition = position;
        String isCreate = naviPositionMap.get(position);
        // 标记为"0"时，该节点下的整棵子树都会被收录
        isFind = Strings.CS.equals(isCreate, "0");
        if (isSupport(attributes)) {
            count++;
        }
    }

    @Override
    public void invokeAfter(String qName, ParserContext parserContext) {
        invokeAfter(qName);
    }
}
