/*
 * Singleton registry that maps a metadata category name to the Strategy that extracts HDX meta
 * fields. The map is filled once in the static block, and each strategy instance is shared by
 * every caller. A lookup for an unknown name falls back to the default strategy, so creator never
 * returns null while the featuredefault entry stays registered.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.factory;

import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.Strategy;
import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl.DefaultStrategy;
import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl.FeatureNameStrategy;
import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl.FeatureNumStrategy;
import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl.FeatureSubTypeStrategy;
import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl.FeatureTypeStrategy;
import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl.InfoTypeStrategy;
import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl.OperationStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * hdx元数据抽取工厂
 */

public class HdxMetaStrategyFactory {
    private static HdxMetaStrategyFactory factory = new HdxMetaStrategyFactory();
    /**
     * Keys must match the values that HdxMetaConfig.getBigSortFieldName returns, because
     * HdxMetaContext passes those values straight to creator.
     */
    private static Map<String, Strategy> strategyMap = new HashMap<>();

    static {
        strategyMap.put("featuredefault", new DefaultStrategy());
        strategyMap.put("featurename", new FeatureNameStrategy());
        strategyMap.put("featnum", new FeatureNumStrategy());
        strategyMap.put("featuresubtype", new FeatureSubTypeStrategy());
        strategyMap.put("featuretype", new FeatureTypeStrategy());
        strategyMap.put("infotype", new InfoTypeStrategy());
        strategyMap.put("operate", new OperationStrategy());
    }

    private HdxMetaStrategyFactory() {
    }

    public Strategy creator(String featureName) {
        Strategy strategy = strategyMap.get(featureName);
        // For example, a null name or an unregistered one such as operation instead of operate
        // gets DefaultStrategy.
        if (strategy == null) {
            strategy = strategyMap.get("featuredefault");
        }

        return strategy;
    }

    public static HdxMetaStrategyFactory getInstance() {
        return factory;
    }
}
