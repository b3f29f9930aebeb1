/*
 * Indexes a featnum meta element by passing it, with the field name featnum and the caller's field
 * list, to StrategyCommonUtils.addFeatureToIndex.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl;

import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.Strategy;
import com.huawei.support.icscbb.commonsearch.index.util.StrategyCommonUtils;

import java.util.List;

import org.apache.lucene.document.Field;
import org.jsoup.nodes.Element;

/**
 * 解析 featnum
 */
public class FeatureNumStrategy implements Strategy {

    @Override
    public void process(Element data, List<Field> textFields) {
        StrategyCommonUtils.addFeatureToIndex("featnum", data, textFields);
    }
}
