/*
 * The last step of the ICS chain builds an IcsTaskThread for the current topic and runs it. The
 * topic's url is looked up in the topic metadata by refDocId and id. A .ppt or .pptx url runs the
 * task on the calling thread; anything else goes to the pool. All fields come from the chained
 * setters, and indexManagerHandler must actually be an IcsIndexManagerHandler because of the cast
 * when the task is built.
 */
package com.huawei.support.icscbb.commonsearch.index.chain;

import com.huawei.support.icscbb.commonsearch.index.core.IcsTaskThread;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.MetaDo;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.PidMetaHandler;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.TopicMetaHandler;
import com.huawei.support.icscbb.commonsearch.index.manager.IcsIndexManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.manager.IndexManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.template.help.SemaphoreHandler;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.concurrent.ThreadPoolExecutor;

import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.xml.sax.Attributes;

/**
 * Process prepare work for current topic,such as filtering.
 *
 */
@NoArgsConstructor
@Setter
@Accessors(chain = true)
public class IndexProcessChain extends AbstractIndexProcessChain implements IndexPrepareChain {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexProcessChain.class);

    /**
     * Must be an IcsIndexManagerHandler; any other implementation fails the cast in createThread.
     */
    private IndexManagerHandler indexManagerHandler;
    private ThreadPoolExecutor threadPool;
    private PidMetaHandler pidMetaHandler;
    private TopicMetaHandler topicMetaHandler;
    private HwIcsLibDo hwIcsLibDo;
    private SemaphoreHandler semaphoreHandler;

    @Override
    public boolean process(Attributes attributes) {
        // Arguments are evaluated left to right, so the manager lookup and the semaphore acquire
        // happen before the url metadata query.
        execute(threadPool, createThread(attributes), getTopicUrl(attributes));
        return true;
    }

    /**
     * get topic url.
     *
     * @param attributes attributes.
     * @return topic url.
     */
    private String getTopicUrl(Attributes attributes) {
        // Metadata is keyed by the topic's refDocId and id attributes, not by a url attribute.
        MetaDo metaDo = topicMetaHandler.query(attributes.getValue("refDocId"), attributes.getValue(
            "id"));
        if (metaDo == null) {
            // With no metadata the url is empty, which matches no sync suffix, so the task goes to
            // the pool.
            return "";
        }

        return metaDo.getUrl();
    }

    /**
     * create thread according to attributes.
     *
     * @param attributes attributes.
     * @return thread.
     */
    private Runnable createThread(Attributes attributes) {
        IndexManager indexManager = null;
        try {
            // The manager is chosen per topic by refDocId, so topics that belong to different
            // documents use different managers.
            indexManager = indexManagerHandler.get(attributes.getValue("refDocId"));
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get index manager error.", e);
        }

        // A missing or interrupted lookup skips the topic without taking a permit, and process
        // still returns true.
        if (indexManager == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Not thread process.");
            return null;
        }
        semaphoreHandler.acquire();
        // The attributes are copied into a ParserContext because SAX reuses the Attributes object
        // after the callback returns.
        return new IcsTaskThread().setIndexManager(indexManager)
            .setParserContext(getParserContext(attributes))
            .setPidMetaHandler(pidMetaHandler)
            .setTopicMetaHandler(topicMetaHandler)
            .setIcsIndexManagerHandler((IcsIndexManagerHandler) indexManagerHandler)
            .setHwIcsLibDo(hwIcsLibDo)
            .setSemaphoreHandler(semaphoreHandler);
    }
}
