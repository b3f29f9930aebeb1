/*
 * Runs IndexPrepareChain steps in the order they were added and stops at the first step that
 * returns false. Filters therefore go before the step that schedules the indexing work.
 */
package com.huawei.support.icscbb.commonsearch.index.chain;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;

import org.xml.sax.Attributes;

/**
 * Process prepare work for current topic,such as filtering.
 *
 */
@NoArgsConstructor
public class HandlerChain {
    private List<IndexPrepareChain> chainList = new ArrayList<>();

    /**
     * Returns this so that steps can be chained fluently; the order of these calls is the order in
     * which the steps run.
     */
    public HandlerChain addChain(IndexPrepareChain chain) {
        this.chainList.add(chain);
        return this;
    }

    /**
     * An empty chain returns true; after a false result, none of the later steps run.
     */
    public boolean process(Attributes attributes) {
        for (IndexPrepareChain indexPrepareChain : chainList) {
            if (!indexPrepareChain.process(attributes)) {
                return false;
            }
        }
        return true;
    }
}
