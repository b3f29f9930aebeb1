/*
 * Collects metaname elements from a SAX parse into a flat list of IcsMetaNameDo records and
 * recovers their nesting as parent ids. startElement creates a record and pushes its id, and
 * endElement pops it, so the top of the stack names the enclosing metaname. getIcsMetaName is read
 * once parsing has ended.
 */
package com.huawei.support.icscbb.hwics.common.meta.parse;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * IcsMetaName的sax解析
 */
public class SaxIcsMetaName extends DefaultHandler {
    // 栈顶为当前所在metaname节点的metanameid，用作子节点的parentId
    private Stack<String> metaNameStack = new Stack();
    private List<IcsMetaNameDo> icsMetaNameList = new ArrayList<>();

    public SaxIcsMetaName() {
        // The empty-string bottom entry becomes the parentId of top-level metaname elements, while
        // nested ones get the enclosing id; for example, B inside A gets parentId A and A gets "".
        metaNameStack.add("");
    }

    @Override
    public void startElement(String uri, String name, String nodeName, Attributes atts) {
        switch (nodeName) {
            case IcsMetaConstants.META_NAME_NODE:
                this.setMetaName(atts);
                break;
            default:
                break;
        }
    }

    @Override
    public void endElement(String uri, String name, String nodeName) {
        switch (nodeName) {
            case IcsMetaConstants.META_NAME_NODE:
                // Matches the push in setMetaName, so for well-formed input the empty sentinel
                // stays at the bottom.
                this.metaNameStack.pop();
                break;
            default:
                break;
        }
    }

    @Override
    public void endDocument() {

    }

    private void setMetaName(Attributes atts) {
        IcsMetaNameDo icsMetaNameDo = new IcsMetaNameDo();
        String metaNameId = atts.getValue(IcsMetaConstants.META_NAME_ID);
        String metaName = atts.getValue(IcsMetaConstants.META_NAME);
        icsMetaNameDo.setMetaNameId(metaNameId);
        icsMetaNameDo.setMetaName(metaName);
        icsMetaNameDo.setParentId(metaNameStack.peek());
        icsMetaNameDo.setbUse(true);
        icsMetaNameList.add(icsMetaNameDo);
        metaNameStack.add(metaNameId);
    }

    /**
     * Appends to the caller's list rather than replacing its contents.
     */
    public void getIcsMetaName(List<IcsMetaNameDo> icsMetaNameDos) {
        icsMetaNameDos.addAll(icsMetaNameList);
    }
}
