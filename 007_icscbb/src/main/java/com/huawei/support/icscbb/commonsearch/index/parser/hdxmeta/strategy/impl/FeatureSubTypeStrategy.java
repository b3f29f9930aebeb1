/*
 * Indexes a feature-subtype meta element under three fields in order, featuresubtype, featuretype
 * and prodfeature, each added through StrategyCommonUtils.addFeatureToIndex with the same element
 * and list.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl;

import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.Strategy;
import com.huawei.support.icscbb.commonsearch.index.util.StrategyCommonUtils;

import java.util.List;

import org.apache.lucene.document.Field;
import org.jsoup.nodes.Element;

/**
 * 解析 featuresubtype
 */
public class FeatureSubTypeStrategy implements Strategy {

    @Override
    public void process(Element data, List<Field> textFields) {
        StrategyCommonUtils.addFeatureToIndex("featuresubtype", data, textFields);
        StrategyCommonUtils.addFeatureToIndex("featuretype", data, textFields);
        StrategyCommonUtils.addFeatureToIndex("prodfeature", data, textFields);
    }
}
