/*
 * Parser event listener that collects topic elements into a list of IcsTopicDo, in the order the
 * parser reports them. Only elements named exactly "topic" whose url ends in html or htm are kept.
 * The list is never cleared, so reusing one instance across several parses accumulates topics from
 * all of them. Callers read the result with getIcsTopicDoList after parsing.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;

public class IcsPortalNaviHandler implements EventListener {
    private List<IcsTopicDo> icsTopicDoList = new ArrayList<IcsTopicDo>();

    public List<IcsTopicDo> getIcsTopicDoList() {
        return icsTopicDoList;
    }

    public void invoke(String name, Attributes attributes, ParserContext parserContext) {
        // The name comparison is case-sensitive, so an element named "Topic" is ignored.
        if (!Strings.CS.equals(name, "topic")) {
            return;
        }
        if (isSupport(attributes)) {
            icsTopicDoList.add(IcsNaviUtil.getIcsTopicDo(attributes));
        }
    }

    @Override
    public void invokeAfter(String name, ParserContext parserContext) {

    }

    /**
     * 只支持htm,html文件
     */
    private boolean isSupport(Attributes attributes) {
        String topicUrl = attributes.getValue("url");
        // The url is lowercased first, so "A.HTML" is accepted. A missing url gives null, which
        // matches nothing. The suffix is checked without a dot, so "page.shtml" also passes.
        return Strings.CS.endsWithAny(StringUtils.toRootLowerCase(topicUrl), "html", "htm");
    }

}
