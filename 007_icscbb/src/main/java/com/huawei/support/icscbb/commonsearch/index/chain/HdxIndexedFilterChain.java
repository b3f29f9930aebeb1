/*
 * A filter step that drops a topic whose id-and-url key is probably in the old-index Bloom filter.
 * It reports the skip to the index-info handler, when one is present, and stops the chain.
 */
package com.huawei.support.icscbb.commonsearch.index.chain;

import com.huawei.support.icscbb.commonsearch.index.bloom.BloomFilterHandler;
import com.huawei.support.icscbb.commonsearch.index.template.help.IndexInfoManagerHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import lombok.AllArgsConstructor;

import org.xml.sax.Attributes;

/**
 * Filtering Topics which are already contained in the bloom filter of the old index.
 *
 */
@AllArgsConstructor
public class HdxIndexedFilterChain implements IndexPrepareChain {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxIndexedFilterChain.class);

    private final BloomFilterHandler bloomFilterHandler;
    private final IndexInfoManagerHandler indexInfoManagerHandler;

    @Override
    public boolean process(Attributes attributes) {
        // A Bloom false positive also lands here, so a rare new topic can be skipped as if it were
        // indexed.
        if (bloomFilterHandler.contains(attributes)) {
            if (indexInfoManagerHandler != null) {
                // The handler may be null, in which case the skip is only logged.
                indexInfoManagerHandler.update();
            }
            CodeCCUtils.INSTANCE.debugLog(LOGGER,
                "Hdx Topic already exist,topicId:{0}",
                new Object[]{attributes.getValue("id")});
            // Returning false prevents every later step, including task creation, for this topic.
            return false;
        }

        return true;
    }
}
