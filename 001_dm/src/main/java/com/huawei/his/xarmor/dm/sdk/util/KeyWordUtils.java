/*
 * Turns a keyword strategy ID into a map from rule name to keyword list. The strategy is fetched
 * through DMService on the first request for that ID and is then served from a Guava LoadingCache.
 * Loading walks the strategy's rules and skips those with no expression. Each expression is split
 * on |, and the trimmed, non-blank pieces are added under the rule's name, so rules sharing a name
 * are merged into one list.
 */
package com.huawei.his.xarmor.dm.sdk.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.MatchingRule;
import com.huawei.his.xarmor.dm.sdk.entity.StrategyRule;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkException;
import com.huawei.his.xarmor.dm.sdk.service.DMService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 关键字策略：规则名到排除关键字列表的映射，按策略ID缓存
 */
public class KeyWordUtils {
    /**
     * Holds at most 10 strategy IDs, and the least recently used is dropped when an 11th is added.
     * There is no time-based expiry, so a loaded map stays until it is evicted.
     */
    private static final LoadingCache<String, Map<String, List<String>>> KEYWORD_CACHE = CacheBuilder.newBuilder()
            .maximumSize(10L)
            .build(new CacheLoader<String, Map<String, List<String>>>() {
                @Override
                public Map<String, List<String>> load(String key) throws Exception {
                    return loadKeywordMap(key);
                }
            });

    private KeyWordUtils() {
    }

    /**
     * 获取关键字策略
     *
     * @param keywordStrategyId 关键字策略ID
     * @return 规则名 -> 关键字（按策略中的原样保存，以 | 分隔）
     */
    public static Map<String, List<String>> getKeywordMap(String keywordStrategyId) {
        // getUnchecked wraps a loader failure, such as the DmSdkException for a missing strategy,
        // in an unchecked exception. Guava does not cache failed loads, so the next call tries
        // again.
        return KEYWORD_CACHE.getUnchecked(keywordStrategyId);
    }

    private static Map<String, List<String>> loadKeywordMap(String keywordStrategyId) throws DmSdkException {
        DataMaskStrategy strategy = DMService.getDataMaskStrategy(keywordStrategyId);
        if (strategy == null) {
            throw new DmSdkException("load keyword strategy is error.");
        }
        Map<String, List<String>> keywordMap = new HashMap<>();
        for (StrategyRule strategyRule : strategy.getStrategyRules()) {
            MatchingRule matchingRule = strategyRule.getMatchingRule();
            if (matchingRule == null || StringUtils.isBlank(matchingRule.getExpression())) {
                continue;
            }
            // The matching rule's name is used when it is not blank. Otherwise the strategy rule's
            // name is used.
            String ruleName = StringUtils.defaultIfBlank(matchingRule.getName(), strategyRule.getName());
            List<String> keywords = keywordMap.computeIfAbsent(ruleName, key -> new ArrayList<>());
            // For example, "pwd| password ||secret" becomes [pwd, password, secret]. The empty
            // piece is dropped and the spaces are trimmed.
            for (String keyword : matchingRule.getExpression().split("\\|")) {
                if (StringUtils.isNotBlank(keyword)) {
                    keywords.add(keyword.trim());
                }
            }
        }
        // The same map instance is cached and handed to every caller of that ID.
        return keywordMap;
    }
}
