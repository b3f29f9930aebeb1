/*
 * Counts the topic elements in a navi XML that fall under the selected positions, using the
 * position bookkeeping in HdxNaviParseAbstract. Only topics that pass isSupport add to count.
 * getCount holds the final number only after every topic start and end has gone through invoke and
 * invokeAfter.
 */
package com.huawei.support.icscbb.hdx.common.navi.dao;

import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;

/**
 * Description: <航标服务> <br>
 * 导航查询数量解析Handler <br>
 */
public class HdxNaviCountHandler extends HdxNaviParseAbstract implements EventListener {

    private int count;

    /**
     * 构造函数
     * @param naviPositions 导航查询参数
     */
    public HdxNaviCountHandler(String naviPositions) {
        super(naviPositions);
    }

    /**
     * 获取导航实体数量
     * @return 导航实体数量
     */
    public int getCount() {
        return count;
    }

    @Override
    public void invoke(String name, Attributes attributes, ParserContext parserContext){
        if (!Strings.CS.equals(name, "topic")) {
            return;
        }
        pathStack.push(currentIndex);
        currentIndex = 1;
        // Inside a subtree whose flag is "0", every descendant topic counts without a position
        // lookup, so a selected position nested there is counted once.
        if (isFind) {
            if (isSupport(attributes)) {
                count ++;
            }
            return;
        }
        String position = attributes.getValue("position");
        if (naviPositionMap.containsKey(position)) {
            currentPosition = position;
            String isCreate = naviPositionMap.get(position);
            isFind = Strings.CS.equals(isCreate, "0");
            if (isSupport(attributes)) {
                count ++;
            }
        }
    }

    @Override
    public void invokeAfter(String name, ParserContext parserContext) {
        super.invokeAfter(name);
    }
}
