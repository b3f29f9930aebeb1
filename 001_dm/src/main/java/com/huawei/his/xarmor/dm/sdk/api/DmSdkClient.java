/*
 * Masks tabular data in place using a masking strategy fetched from a remote service, caching only
 * the default strategy. init stores the ApiEntity in ApiEntityCacheUtil and starts DmSdkTimer's
 * default-strategy and statistics work; it has to run before any other call because every later
 * lookup reads that cached entity. dataMask resolves a strategy, either by uuid or as the cached
 * default, and maps each column header to a StrategyRule. It rejects the request if any header has
 * no rule. It then rewrites each matched cell through DesensitizationEngine and queues one
 * statistic per masked cell with DmSdkTimer.
 */
package com.huawei.his.xarmor.dm.sdk.api;

import com.huawei.his.xarmor.dm.engine.DesensitizationEngine;
import com.huawei.his.xarmor.dm.sdk.common.job.DmSdkTimer;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.StrategyRule;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据沙箱脱敏client
 *
 */
@Deprecated
public class DmSdkClient {

    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(DmSdkClient.class);

    /**
     * 初始化脱敏策略信息
     */
    public void init(ApiEntity apiEntity) throws DmSdkRuntimeException {
        try {
            // This has to come first: the timer calls below and every later HTTP request read the
            // endpoint, app id and credentials from this cached entity.
            ApiEntityCacheUtil.setApiEntity(apiEntity);
            //初始化默认的脱敏策略信息
            DmSdkTimer.initDefaultDataMaskStrategy();
            DmSdkTimer.uploadDataMaskStatisticData();
        } catch (Exception e) {
            LOGGER.error("Init sdk params faild, errorInf->" + e.getMessage(), e);
            // Any failure, including one from the timer setup, is logged and rethrown wrapped, so
            // callers only ever see init fail as DmSdkRuntimeException.
            throw new DmSdkRuntimeException(e);
        }
    }

    /**
     * 根据入参，设置默认的脱敏策略
     */
    private Optional<DataMaskStrategy> initDataMaskStrategy(DataMaskParam dataMaskParam) {
        //脱敏策略
        DataMaskStrategy strategy = null;
        // A non-empty uuid always triggers a service call and its result is never cached. Only the
        // no-uuid default is cached, so repeated default calls make one request once a strategy
        // has been stored.
        if (!StringUtils.isEmpty(dataMaskParam.getUuid())) {
            strategy = DmSdkDataMaskStrategyService.getDataMaskStrategy(dataMaskParam);
        } else {
            strategy = ApiEntityCacheUtil.getDefaultStrategy();
            if (strategy == null) {
                strategy = DmSdkDataMaskStrategyService.getDataMaskStrategy(dataMaskParam);
                // The service returns null on any HTTP or parse failure. Nothing is cached in that
                // case, so the next default call tries the service again.
                if (strategy == null) {
                    return Optional.empty();
                }
                ApiEntityCacheUtil.setDefaultStrategy(strategy);
            }
        }

        return Optional.of(strategy);
    }

    /**
     * Mutates and returns the same DataMaskParam: matched cells in each row are replaced, and uuid
     * is set to the resolved strategy's uuid. Throws DmSdkRuntimeException when no strategy
     * resolves or when any header has no rule.
     */
    public DataMaskParam dataMask(DataMaskParam dataMaskParam) {
        // 根据入参，设置默认的脱敏策略
        Optional<DataMaskStrategy> strategyOptional = initDataMaskStrategy(dataMaskParam);
        if (!strategyOptional.isPresent()) {
            throw new DmSdkRuntimeException("脱敏模板不存在");
        }
        DataMaskStrategy strategy = strategyOptional.get();

        // 脱敏规则
        List<StrategyRule> strategyRuleEntityList = strategy.getStrategyRules();

        //定义 Map<String,StrategyRuleEntity>的map容器
        //key:field_name, StrategyRuleEntity:具体的规则或对象
        Map<String, StrategyRule> map = strategyRuleEntityList.stream()
                .collect(Collectors.toMap(StrategyRule::getField, str -> str, (a, b) -> b));

        //判断入参列名是否在当前脱敏模板中；不在的话，返回对应的列名
        DataMaskParam.Data data = dataMaskParam.getData();
        // In the rule map above, rules that share a field name keep the last one, through the
        // merge function (a, b) -> b.
        List<String> dataHeader = data.getDataHeader();
        // 那些命中脱敏规则的列索引索引
        Map<Integer, StrategyRule> indexMap = new HashMap<>();
        ArrayList<String> headerList = new ArrayList<>();
        // Example: headers [name, phone, age] with rule keys "name" and "phone,mobile" give
        // indexMap {0→name rule, 1→phone,mobile rule}, and headerList [age], so the call throws.
        setHeader(dataHeader, map, indexMap, headerList);
        // The uuid is written back before the missing-header check, so the param carries the
        // applied strategy's uuid even when the call then throws.
        dataMaskParam.setUuid(strategy.getUuid());
        if (headerList.size() > 0) {
            throw new DmSdkRuntimeException(headerList + "规则不存在");
        }
        // If no header matched a rule, the rows come back untouched and no statistics are queued.
        if (indexMap.isEmpty()) {
            return dataMaskParam;
        }

        // 脱敏数据
        List<Object[]> dataList = data.getDataList();
        List<String> instancePathNameList = data.getInstancePathName();
        // Rows are edited in place, and each row must be at least as long as the highest matched
        // header index.
        for (Object[] rowData : dataList) {
            // 按行处理脱敏数据
            for (Map.Entry<Integer, StrategyRule> index : indexMap.entrySet()) {
                Integer key = index.getKey();

                /**
                 * 描述：java 8 获取 Map 某一个Key的 value值
                 * 算法类型/算法名称/算法uuid
                 */
                StrategyRule rule = index.getValue();
                // The rule's algorithm string serves as the engine's configuration and also as the
                // statistic's configStr, from which the statistic reads its category.
                String value = rule.getAlgorithm();

                // 获取每行数据该索引下的值
                Object rowDataItem = rowData[key];
                // 数据脱敏
                rowData[key] = DesensitizationEngine.desensitize(rowDataItem, value);

                // This label is kept when no per-column instance path list is given, or when this
                // column's entry is null.
                String instancePathName = "unknow";
                if (instancePathNameList != null) {
                    if (instancePathNameList.get(key) != null) {
                        instancePathName = instancePathNameList.get(key);
                    }
                }
                // One statistic with count 1 is queued per masked cell, so 3 rows with 2 masked
                // columns queue 6 entries.
                DmSdkTimer.addStatistic(DmSdkDataMaskStrategyService.getDefaultDataMaskStatistic(rule.getMaskRuleType(), instancePathName, value));
            }
        }
        return dataMaskParam;
    }

    /**
     * 设置header信息
     *
     * @param dataHeader
     * @param map
     * @param indexMap
     * @param headerList
     */
    private void setHeader(List<String> dataHeader, Map<String, StrategyRule> map, Map<Integer, StrategyRule> indexMap, ArrayList<String> headerList) {
        // An exact header match wins. Otherwise, a rule key that lists several comma-separated
        // field names matches any one of them. A header that matches neither way is collected as
        // missing.
        for (int i = 0; i < dataHeader.size(); i++) {
            String header = dataHeader.get(i);
            if (map.containsKey(header)) {
                indexMap.put(i, map.get(header));
            } else {
                Optional<String> keyOptional = getContainsDataMaskHeadKey(header, map);
                if (keyOptional.isPresent()) {
                    indexMap.put(i, map.get(keyOptional.get()));
                } else {
                    headerList.add(header);
                }
            }
        }
    }

    /**
     * 获取脱敏模板中header的字段
     *
     * @param header
     * @param map
     * @return
     */
    private Optional<String> getContainsDataMaskHeadKey(String header, Map<String, StrategyRule> map) {
        // Keys are scanned in map iteration order, and the first key whose comma-split parts
        // contain the header exactly is returned. Parts are not trimmed, so the key "phone,
        // mobile" matches " mobile" but not "mobile". If two keys both list a header, the one
        // picked depends on iteration order.
        for (String key : map.keySet()) {
            String[] splitHeads = key.split(",");
            for (String head : splitHeads) {
                if (head.equals(header)) {
                    return Optional.of(key);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The cached strategy is returned only when its uuid equals the requested one. Otherwise the
     * fetched strategy replaces the cached default, so later dataMask calls without a uuid use it.
     */
    public DataMaskStrategy getDataMaskStrategy(DataMaskParam dataMaskParam) {
        DataMaskStrategy strategy = ApiEntityCacheUtil.getDefaultStrategy();
        if (strategy != null && strategy.getUuid().equals(dataMaskParam.getUuid())) {
            return strategy;
        } else {
            strategy = DmSdkDataMaskStrategyService.getDataMaskStrategy(dataMaskParam);
            ApiEntityCacheUtil.setDefaultStrategy(strategy);
            return strategy;
        }
    }

    /**
     * Always calls the service and skips the cache. An empty list is returned when the fetch fails
     * or yields no strategy.
     */
    public List<StrategyRule> getStrategyRule(DataMaskParam dataMaskParam) {
        DataMaskStrategy strategy = DmSdkDataMaskStrategyService.getDataMaskStrategy(dataMaskParam);
        if (Objects.nonNull(strategy)) {
            return strategy.getStrategyRules();
        }
        return new ArrayList<>();
    }

}
