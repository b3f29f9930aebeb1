/*
 * Builds and caches one Aho-Corasick keyword trie per data-mask strategy ID, together with a map
 * from each keyword to the name of the rule it came from. getTrie loads through the Guava cache,
 * whose loader fetches the strategy from DMService, collects keywords from its matching rules and
 * stores the keyword map in map before returning the trie. getMap only reads that map, so it
 * returns null for an ID until getTrie has loaded it.
 */
package com.huawei.his.xarmor.dm.sdk.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.hankcs.hanlp.algorithm.ahocorasick.trie.Trie;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.MatchingRule;
import com.huawei.his.xarmor.dm.sdk.entity.StrategyRule;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkException;
import com.huawei.his.xarmor.dm.sdk.service.DMService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文本化AC自动机，按脱敏策略加载关键字trie树并缓存
 *
 */
public class TrieCacheUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(TrieCacheUtils.class);

    /**
     * 策略ID到trie树的缓存
     */
    private static LoadingCache<String, Trie> trieCache = null;


    static {
        // At most 10 strategies are cached. Evicting a trie leaves its keyword map in place, and
        // the next load replaces that map.
        trieCache = CacheBuilder.newBuilder().maximumSize(10L).recordStats()
                .concurrencyLevel(Runtime.getRuntime().availableProcessors())
                .build(new CacheLoader<String, Trie>() {
                    @Override
                    public Trie load(String key) throws Exception {
                        return loadTrie(key);
                    }
                });
        // map has no initializer of its own, so this assignment, made before any load can run, is
        // the one that stands.
        map = new ConcurrentHashMap<>(32);
    }

    /**
     * 根据脱敏策略初始化trie树
     *
     * @param dataMaskStrategyId 脱敏策略ID
     * @return trie
     * @throws DmSdkException DmSdkException
     */
    private static Trie loadTrie(String dataMaskStrategyId) throws DmSdkException {
        // Any failure while fetching the strategy is only logged here, then reported as the
        // DmSdkException below.
        DataMaskStrategy dataMaskStrategy = null;
        try {
            // 获取脱敏策略
            dataMaskStrategy = DMService.getDataMaskStrategy(dataMaskStrategyId);
        } catch (Exception e) {
            LOGGER.error("get strategy error ", e);
        }
        // 如果为空，则为异常
        if (dataMaskStrategy == null) {
            throw new DmSdkException("loadTrie is error.");
        }
        final Trie trie = new Trie();
        Map<String, String> curMap = new HashMap<>();
        for (StrategyRule strategyRule : dataMaskStrategy.getStrategyRules()) {
            MatchingRule matchingRule = strategyRule.getMatchingRule();
            // Rules without a matching rule, and rules whose identify type equals
            // Constant.IDENTIFY_TYPE ignoring case, add no keywords.
            if ((null != matchingRule) && !Constant.IDENTIFY_TYPE.equalsIgnoreCase(matchingRule.getIdentifyType())) {
                String ruleExpression = matchingRule.getExpression();
                // 正则规则为空时直接跳过
                if (StringUtils.isBlank(ruleExpression)) {
                    continue;
                }
                // 获取自定义规则里面的内容
                ruleExpression = ruleExpression.replaceAll("\\(|\\)", "").toUpperCase(Locale.ROOT);
                // 按管道符拆分
                List<String> items = Arrays.asList(ruleExpression.split("\\|"));
                // Parentheses are removed and the text is split on the pipe, so (password|pwd)
                // yields PASSWORD and PWD. When two rules share a keyword, the later rule's name
                // overwrites the earlier one in curMap.
                for (String str : items) {
                    String upperStr = str.toUpperCase(Locale.ROOT);
                    curMap.put(upperStr, matchingRule.getName());
                }
                trie.addAllKeyword(items);
            }
        }
        // Written before the trie is returned, so getMap has this ID's entry by the time getTrie
        // returns.
        map.put(dataMaskStrategyId, curMap);
        return trie;
    }

    public static Trie getTrie(String dataMaskStrategyId) {
        // A DmSdkException from the loader reaches the caller wrapped in Guava's
        // UncheckedExecutionException.
        return trieCache.getUnchecked(dataMaskStrategyId);
    }

    private static Map<String, Map<String, String>> map;

    public static Map<String, String> getMap(String dataMaskStrategyId){
        return map.get(dataMaskStrategyId);
    }
}
