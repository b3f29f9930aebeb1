package com.huawei.support.icscbb.commonsearch.index.chain;

import org.xml.sax.Attributes;

/**
 * the chain of document prepare process.
 *
 */
public interface IndexPrepareChain {
    /**
     * process flow.
     *
     * @param attributes attributes
     * @return true -- next process, false -- terminate process.
     */
    boolean process(Attributes attributes);
}
