/*
 * Collects the topic elements of a navigation tree that fall under the configured positions, each
 * turned into an IcsTopicDo by IcsNaviUtil.getIcsTopicDo. It uses the same walk and filters as
 * IcsNaviCountHandler, so for the same input and position string the list length equals that
 * handler's count. Topics are appended in document order. getIcsTopicDoList hands back the field
 * itself, not a copy.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;

public class IcsNaviHandler extends IcsNaviParseAbstract implements EventListener {
    private List<IcsTopicDo> icsTopicDoList = new ArrayList<>();

    public IcsNaviHandler(String naviPositions) {
        super(naviPositions);
    }

    public List<IcsTopicDo> getIcsTopicDoList() {
        return icsTopicDoList;
    }

    public void invoke(String qName, Attributes attributes, ParserContext parserContext) {
        if (!Strings.CS.equals(qName, XML_NODE_NAME_TOPIC)) {
            return;
        }
        // Pushed before any filtering, so every topic has a matching pop in invokeAfter and the
        // dotted path stays correct.
        pathStack.push(currentIndex);
        currentIndex = 1;
        if (isFind) {
            if (isSupport(attributes)) {
                icsTopicDoList.add(IcsNaviUtil.getIcsTopicDo(attributes));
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
        // A topic matched by a mark other than "0" is still collected itself, but its descendants
        // are only taken if their own position is listed.
        if (isSupport(attributes)) {
            icsTopicDoList.add(IcsNaviUtil.getIcsTopicDo(attributes));
        }
    }

    public void invokeAfter(String qName, ParserContext parserContext) {
        invokeAfter(qName);
    }
}
