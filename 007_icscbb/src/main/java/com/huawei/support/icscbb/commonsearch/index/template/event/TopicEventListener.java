/*
 * Passes the attributes of each topic element from SAX parse events to the handler chain given at
 * construction, and ignores end-of-element events.
 */
package com.huawei.support.icscbb.commonsearch.index.template.event;

import com.huawei.support.icscbb.commonsearch.index.chain.HandlerChain;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.Strings;
import org.xml.sax.Attributes;

/**
 * <pre>
 * 功能描述：topic事件处理监听器
 * </pre>
 *
 */
@AllArgsConstructor
public class TopicEventListener implements EventListener {

    /** handlerChain */
    private HandlerChain handlerChain;

    @Override
    public void invoke(String qName, Attributes attrs, ParserContext context) {

        // The tag match is case-sensitive, so TOPIC or Topic is not processed, and a null chain
        // makes the listener a no-op.
        if (Strings.CS.equals(qName, "topic") && handlerChain != null) {
            handlerChain.process(attrs);
        }
    }

    @Override
    public void invokeAfter(String qName, ParserContext context) {

    }
}
