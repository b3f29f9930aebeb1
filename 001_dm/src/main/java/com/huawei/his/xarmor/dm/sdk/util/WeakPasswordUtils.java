/*
 * Finds weak-password keywords in a value and records each hit as an identification result. A
 * Guava cache holds one keyword trie per cache key, built from the strategy ID that
 * CommonUtils.getSystemPropertyOrEnvVar returns. A side map links each uppercase keyword to its
 * rule name. process gets the trie and matches it against an uppercased copy of the value. For
 * every match it appends a DataIdentifyEntity whose key and value positions are the match span
 * shifted by the input's start index.
 */
package com.huawei.his.xarmor.dm.sdk.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.hankcs.hanlp.algorithm.ahocorasick.trie.Emit;
import com.hankcs.hanlp.algorithm.ahocorasick.trie.Trie;
import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.InputData;
import com.huawei.his.xarmor.dm.sdk.entity.MatchingRule;
import com.huawei.his.xarmor.dm.sdk.entity.PositionEntity;
import com.huawei.his.xarmor.dm.sdk.entity.StrategyRule;
import com.huawei.his.xarmor.dm.sdk.entity.ValuePositionEntity;
import com.huawei.his.xarmor.dm.sdk.enums.DataOperateTypeEnum;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkException;
import com.huawei.his.xarmor.dm.sdk.service.DMService;
import com.huawei.his.xarmor.dm.sdk.service.DMStatisticService;
import com.huawei.his.xarmor.dm.sdk.service.InitialScreeningService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文本化（弱口令检测）检测逻辑
 *
 */
public class WeakPasswordUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(WeakPasswordUtils.class);

    /**
     * Holds up to 100 tries; the key only labels the cache entry and its keyword map.
     */
    private static LoadingCache<String, Trie> cache = null;


    static {
        cache = CacheBuilder.newBuilder().maximumSize(100L).recordStats()
                .concurrencyLevel(Runtime.getRuntime().availableProcessors())
                .build(new CacheLoader<String, Trie>() {
                    @Override
                    public Trie load(String key) throws Exception {
                        return loadTrie(key);
                    }
                });
        // Assigned here because map is declared further down without an initializer.
        map = new ConcurrentHashMap<>(32);
    }

    /**
     * 初始化trie树，从配置的弱口令策略获取弱口令规则
     *
     * @param dataMaskStrategyId 缓存使用的策略ID
     * @return trie
     * @throws DmSdkException DmSdkException
     */
    private static Trie loadTrie(String dataMaskStrategyId) throws DmSdkException {
        DataMaskStrategy dataMaskStrategy = null;
        try {
            // 弱口令服务返回
            String configDmStrategyId = CommonUtils.getSystemPropertyOrEnvVar(
                    Constant.DM_SDK_WEAK_PASSWORD_LIBRARY_STRATEGY, Constant.WEAK_PASSWORD_STRATEGY);
            // The strategy fetched does not depend on dataMaskStrategyId. It is the ID looked up
            // for DM_SDK_WEAK_PASSWORD_LIBRARY_STRATEGY, with WEAK_PASSWORD_STRATEGY as the second
            // argument, so every cache key is built from that configured strategy as it stood at
            // load time.
            dataMaskStrategy = DMService.getDataMaskStrategy(configDmStrategyId, Constant.DM_SDK);
        } catch (Exception e) {
            LOGGER.error("get strategy error ", e);
        }
        // 如果为空，则为异常
        if (dataMaskStrategy == null) {
            // A failed or empty fetch surfaces as this exception, which getUnchecked passes on
            // wrapped in an unchecked exception.
            throw new DmSdkException("loadTrie is error.");
        }
        final Trie trie = new Trie();
        // Keyword-to-rule maps are stored per cache key, and a reload replaces the old entries
        // once the new map is built.
        Map<String, String> curMap = new HashMap<>();
        for (StrategyRule strategyRule : dataMaskStrategy.getStrategyRules()) {
            MatchingRule matchingRule = strategyRule.getMatchingRule();
            // Rules without a matching rule, or whose identify type equals Constant.IDENTIFY_TYPE
            // ignoring case, are left out.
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
                // The keywords are already uppercase after the replace above, so the map keys
                // equal the keywords the trie reports: (admin|123456) gives ADMIN and 123456, both
                // mapped to this rule's name.
                for (String str : items) {
                    String upperStr = str.toUpperCase(Locale.ROOT);
                    curMap.put(upperStr, matchingRule.getName());
                }
                trie.addAllKeyword(items);
            }
        }
        // Stored before the trie is returned, so process can read it right after getTrie.
        map.put(dataMaskStrategyId, curMap);
        return trie;
    }

    /**
     * Loads on first use for each key; a loader exception reaches the caller wrapped by Guava.
     */
    public static Trie getTrie(String dataMaskStrategyId) {
        return cache.getUnchecked(dataMaskStrategyId);
    }

    private static Map<String, Map<String, String>> map;

    /**
     * Returns null for a key that has not yet been loaded through getTrie.
     */
    public static Map<String, String> getMap(String dataMaskStrategyId){
        return map.get(dataMaskStrategyId);
    }
    /**
     * 弱口令检测，将命中的关键字加入识别结果
     *
     * @param dataMaskStrategyId 策略ID
     * @param curValue        当前行
     * @param inputData       当前行数据
     * @param dataIdentifyList 待修改的数据
     */
    public static void process(String dataMaskStrategyId, String curValue, InputData inputData, List<DataIdentifyEntity> dataIdentifyList) {
        // Loading the trie first also fills the keyword map that getMap reads below.
        Trie trie = getTrie(dataMaskStrategyId);
        // Uppercasing matches the uppercase keywords and keeps the length, so positions index
        // curValue too.
        Collection<Emit> emitList = trie.parseText(InitialScreeningService.toUpperSameLength(curValue));
        for (Emit emit : emitList) {
            DataIdentifyEntity dataIdentify = new DataIdentifyEntity();
            // Emit keywords are the uppercase strings loadTrie added, which are the same strings
            // as the map's keys.
            dataIdentify.setRuleName(getMap(dataMaskStrategyId).get(emit.getKeyword()));
            // Match offsets are relative to curValue, so the input's start index shifts them into
            // the start,end string: with start index 100 and a match from 5 to 12 it reads
            // 105,112. Key and value share that span and the keyword text.
            PositionEntity keyPositionEntity = PositionEntity.builder()
                    .position(inputData.getStartIndex() + emit.getStart() + "," + (inputData.getStartIndex() + emit.getEnd()))
                    .value(emit.getKeyword())
                    .build();
            dataIdentify.setKeyInfo(keyPositionEntity);
            // The value is marked as a weak-password operation and carries the entropy of the
            // matched keyword, not of curValue.
            ValuePositionEntity valueInfo = ValuePositionEntity.builder()
                    .position(inputData.getStartIndex() + emit.getStart() + "," + (inputData.getStartIndex() + emit.getEnd()))
                    .value(emit.getKeyword())
                    .opType(DataOperateTypeEnum.DATA_OP_TYPE_WEAK_PASSWORD.getDataOpType())
                    .shannonValue(ShannonEntropyUtils.stringShannonEntropy(emit.getKeyword()))
                    .build();
            dataIdentify.setValueInfo(valueInfo);
            // Each hit goes to DMStatisticService.assembleData with null, the rule name and "1"
            // before it is appended.
            DMStatisticService.assembleData(null, dataIdentify.getRuleName(), "1");
            // Results are appended to the caller's list, so it must be mutable; a value with no
            // match leaves the list unchanged.
            dataIdentifyList.add(dataIdentify);
        }
    }
}
