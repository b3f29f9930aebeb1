/*
 * The last step of the Hdx chain builds an HdxTaskThread for the current topic and runs it. A .ppt
 * or .pptx url runs the task on the calling thread; any other url goes to the thread pool. All
 * fields are set through the chained setters and must be set before process runs. The library must
 * be non-null, or the topic is rejected.
 */
package com.huawei.support.icscbb.commonsearch.index.chain;

import com.huawei.support.icscbb.commonsearch.index.core.HdxTaskThread;
import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.index.manager.HdxIndexManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.template.help.IndexInfoManagerHandler;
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
public class HdxIndexProcessChain extends AbstractIndexProcessChain implements IndexPrepareChain {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxIndexProcessChain.class);

    private HdxIndexManagerHandler indexManagerHandler;
    private ThreadPoolExecutor threadPool;
    private HdxLibDo hdxLibDo;
    private SemaphoreHandler semaphoreHandler;
    private IndexInfoManagerHandler indexInfoManagerHandler;

    @Override
    public boolean process(Attributes attributes) {
        // Without library data the chain stops here and no task is created.
        if (hdxLibDo == null) {
            return false;
        }
        // When createThread returns null, execute does nothing, yet process still returns true.
        execute(threadPool, createThread(attributes), attributes.getValue("url"));
        return true;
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
            // The index manager is looked up by the library's doc id, so all topics of one library
            // share the same manager.
            indexManager = indexManagerHandler.get(hdxLibDo.getDocId());
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "HdxIndexProcessChain get index manager error.", e);
        }

        // An interrupted lookup is treated like a missing manager: the topic is skipped and no
        // permit is taken.
        if (indexManager == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "HdxIndexProcessChain not thread process.");
            return null;
        }
        // The permit is acquired only on the path that produces a task, so a skipped topic does
        // not hold one taken here.
        semaphoreHandler.acquire();

        // The attributes are copied into a ParserContext now, because a SAX Attributes object is
        // only valid during the callback that delivered it.
        return new HdxTaskThread().setIndexManager(indexManager)
            .setParserContext(getParserContext(attributes))
            .setHdxIndexManagerHandler(indexManagerHandler)
            .setHdxLibDo(hdxLibDo)
            .setSemaphoreHandler(semaphoreHandler)
            .setIndexInfoManagerHandler(indexInfoManagerHandler);
    }
}
