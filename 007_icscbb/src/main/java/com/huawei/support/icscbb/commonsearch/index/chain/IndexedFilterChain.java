/*
 * Index-preparation step that rejects a topic whenever the bloom filter handler reports its SAX
 * attributes as already contained, logging the topic id at debug level; every other topic is
 * accepted.
 */
package com.huawei.support.icscbb.commonsearch.index.chain;

import com.huawei.support.icscbb.commonsearch.index.bloom.BloomFilterHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import lombok.AllArgsConstructor;

import org.xml.sax.Attributes;

/**
 * Filtering ICS topics which are already contained in the bloom filter of the old index.
 */
@AllArgsConstructor
public class IndexedFilterChain implements IndexPrepareChain {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexedFilterChain.class);

    private final BloomFilterHandler bloomFilterHandler;

    @Override
    public boolean process(Attributes attributes) {
        // Only the handler decides which attributes make a topic count as contained; this class
        // just maps that answer to false.
        if (bloomFilterHandler.contains(attributes)) {
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "Ics Topic already exist,topicId:{0}",
                new Object[]{attributes.getValue("id")});
            return false;
        }
        return true;
    }
}
