/*
 * Masks or reports sensitive fields in a JSON document by walking its parsed tree. DataMaskFactory
 * builds an instance through the build methods, and buildStrategy loads the cached strategy,
 * splits its rules into key and value rules and indexes key rules by lower-cased field name.
 * doMask and identify then check the escape switch and the length, parse the text and walk objects
 * and arrays to a fixed depth. In mask mode the walk rewrites value nodes in place and serializes
 * the tree into maskResult; in identify mode it adds JsonIdentify entries with slash-separated
 * paths to jsonIdentifyList.
 */
package com.huawei.his.xarmor.dm.sdk.common.mask;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.huawei.his.xarmor.dm.engine.DesensitizationEngine;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.JsonIdentify;
import com.huawei.his.xarmor.dm.sdk.entity.MatchingRule;
import com.huawei.his.xarmor.dm.sdk.entity.StrategyRule;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.service.DMStatisticService;
import com.huawei.his.xarmor.dm.sdk.util.DMCacheUtils;
import com.huawei.his.xarmor.dm.sdk.util.DMJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * JSON脱敏
 */
public final class JsonDataMask extends AbstractDataMask<JsonIdentify, String> {

    /**
     * The root object is depth 0, and each object or array reached through a field adds one;
     * elements inside an array keep the array's depth.
     */
    private static final int JSON_MAX_DEPTH = 5;

    /**
     * Chooses identify mode, which collects matches and leaves the tree unchanged, over mask mode.
     */
    private boolean isJsonIdentify = false;

    private final List<JsonIdentify> jsonIdentifyList = new ArrayList<>();

    private Set<String> ignoreDataMaskKey = new HashSet<>();

    /**
     * Maps a lower-cased field name to the key rule that covers it.
     */
    private final Map<String, StrategyRule> keyRuleMap = new HashMap<>();

    protected JsonDataMask() {}

    protected JsonDataMask buildIgnoreDataMaskKey(Set<String> ignoreDataMaskKey) {
        this.ignoreDataMaskKey = ignoreDataMaskKey;
        return this;
    }

    protected JsonDataMask buildJsonStrMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    protected JsonDataMask buildStrategy(String strategyRules) {
        dataMaskStrategy = DMCacheUtils.getStrategyCache(strategyRules);
        setKeyStrategyRules();
        setValueStrategyRules();
        if (!CollectionUtils.isEmpty(keyStrategyRules)) {
            for (StrategyRule keyStrategyRule : keyStrategyRules) {
                fillKeyRuleMap(keyStrategyRule);
            }
        }
        return this;
    }

    private void fillKeyRuleMap(StrategyRule keyStrategyRule) {
        MatchingRule matchingRule = keyStrategyRule.getMatchingRule();
        if (matchingRule != null && StringUtils.isNotEmpty(matchingRule.getExpression())) {
            // The expression is lower-cased and split on "|"; for "Phone| Email |" the keys
            // "phone" and "email" are stored and the blank piece is skipped. When several rules
            // name the same field, the last one wins.
            String fieldString = matchingRule.getExpression().toLowerCase(Locale.ROOT);
            String[] fieldSplit = fieldString.split("\\|");
            for (String field : fieldSplit) {
                if (StringUtils.isNotBlank(field.trim())) {
                    keyRuleMap.put(field.trim(), keyStrategyRule);
                }
            }
        }
    }

    protected JsonDataMask buildIsJsonIdentify(boolean isJsonIdentify) {
        this.isJsonIdentify = isJsonIdentify;
        return this;
    }

    protected JsonDataMask buildAuto() {
        auto = AUTO_TRUE;
        return this;
    }

    @Override
    public String doMask(String jsonStr) throws DmSdkRuntimeException {
        // When the escape switch is on, the input is returned as given and no checks run.
        if (DMCacheUtils.isEscape()) {
            return jsonStr;
        }
        jsonStr = verifyParam(jsonStr, "json doMask");
        maskOrIdentify(jsonStr);
        return maskResult;
    }

    @Override
    public List<JsonIdentify> identify(String jsonStr) throws DmSdkRuntimeException {
        if (DMCacheUtils.isEscape()) {
            return jsonIdentifyList;
        }
        jsonStr = verifyParam(jsonStr, "json identify");
        maskOrIdentify(jsonStr);
        return jsonIdentifyList;
    }

    /**
     * A document cut at maxLength would no longer parse, so one longer than a positive maxLength is
     * refused instead of cut.
     */
    @Override
    protected String verifyParam(String text, String method) throws DmSdkRuntimeException {
        // A null text passes this check and is then rejected as blank by the base check. With
        // maxLength 10, an 11-character document throws.
        if (maxLength > 0 && text != null && maxLength < text.length()) {
            throw new DmSdkRuntimeException(method + " text length exceeds the max length " + maxLength + "!");
        }
        return super.verifyParam(text, method);
    }

    private void maskOrIdentify(String jsonStr) {
        final JsonNode jsonNode = DMJsonUtils.parseToJsonNode(jsonStr);
        maskOrIdentify(jsonNode, 0, "");
        // The walk changed the tree in place, so serializing it yields the masked text.
        this.maskResult = jsonNode.toString();
    }

    private void maskOrIdentify(JsonNode jsonNode, int depth, String path) {
        // Nodes past the depth limit are left untouched, so their values are neither masked nor
        // reported.
        if (depth > JSON_MAX_DEPTH || jsonNode == null) {
            return;
        }
        if (jsonNode.isArray()) {
            arrayDataMaskOrIdentify(jsonNode, depth, path);
            return;
        }

        Iterator<Map.Entry<String, JsonNode>> fields = jsonNode.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> node = fields.next();
            // json脱敏配置中包含不脱敏条件
            if (ignoreDataMaskKey != null) {
                // The ignore set is checked against the key as written, letter case included, and
                // a matching key skips its whole subtree.
                if (ignoreDataMaskKey.contains(node.getKey())) {
                    continue;
                }
            }

            // Paths join keys with "/", so field b inside field a gives "/a/b"; array elements
            // share the array's path.
            String tempPath = path + "/" + node.getKey();
            if (node.getValue().isValueNode()) {
                doValueNode(node, tempPath);
            } else {
                maskOrIdentify(node.getValue(), depth + 1, tempPath);
            }
        }
    }

    private void arrayDataMaskOrIdentify(JsonNode jsonNode, int depth, String path) {
        if (jsonNode.size() <= 0) {
            return;
        }
        // Only the first element decides: if it is text, every element is handled as text by the
        // value rules; otherwise each element is walked with the same depth and path.
        if (jsonNode.get(0).isTextual()) {
            doArrayNode((ArrayNode) jsonNode, path);
            return;
        }
        for (JsonNode node : jsonNode) {
            maskOrIdentify(node, depth, path);
        }
    }

    private void doArrayNode(ArrayNode arrayNode, String path) {
        // Rules run in order on each element, so a later rule sees the text as the earlier rule
        // left it.
        for (StrategyRule strategyRule : valueStrategyRules) {
            for (int i = 0; i < arrayNode.size(); i++) {
                if (isJsonIdentify) {
                    addIdentityList(path, strategyRule, arrayNode.get(i));
                } else {
                    arrayNode.set(i, desensitizeText(strategyRule, arrayNode.get(i).asText()));
                }
            }
        }
    }

    private void doValueNode(Map.Entry<String, JsonNode> schemaNodeEntry, String path) {
        String nodeJsonKey = schemaNodeEntry.getKey().toLowerCase(Locale.ROOT);
        if (isJsonIdentify) {
            // A key rule matches on the lower-cased field name; in identify mode it records the
            // whole value and then still goes on to the value rules.
            if (keyRuleMap.containsKey(nodeJsonKey)) {
                StrategyRule strategyRule = keyRuleMap.get(nodeJsonKey);
                JsonIdentify jsonIdentify = new JsonIdentify().buildPath(path)
                        .buildOriginalText(schemaNodeEntry.getValue().asText()).buildField(strategyRule.getName());
                jsonIdentifyList.add(jsonIdentify);
            }
        } else {
            if (keyRuleMap.containsKey(nodeJsonKey)) {
                final StrategyRule strategyRule = keyRuleMap.get(nodeJsonKey);
                // In mask mode a key rule masks the whole value with its algorithm, counts one
                // statistic and returns, so no value rule runs on that field.
                String maskValue = String.valueOf(DesensitizationEngine.desensitize(schemaNodeEntry.getValue().asText(),
                        strategyRule.getAlgorithm()));
                schemaNodeEntry.setValue(new TextNode(maskValue));
                DMStatisticService.addStatistic(strategyRule.getName(), strategyRule.getAlgorithm(), auto);
                return;
            }
        }

        // Each value rule rewrites the field in turn, so the output of one rule feeds the next.
        for (StrategyRule strategyRule : valueStrategyRules) {
            if (isJsonIdentify) {
                addIdentityList(path, strategyRule, schemaNodeEntry.getValue());
            } else {
                String logMaskValue = desensitizeText(strategyRule, schemaNodeEntry.getValue().asText());
                schemaNodeEntry.setValue(new TextNode(logMaskValue));
            }
        }

    }

    private void addIdentityList(String path, StrategyRule strategyRule, JsonNode jsonNode) {
        Pattern pattern = getStrategyPattern(strategyRule);
        if (pattern == null) {
            return;
        }
        Matcher m = pattern.matcher(jsonNode.asText());
        // One entry is added per match, and it holds the matched substring rather than the whole
        // value.
        while (m.find()) {
            JsonIdentify jsonIdentify = new JsonIdentify().buildPath(path).buildOriginalText(m.group()).buildField(
                    strategyRule.getName());
            jsonIdentifyList.add(jsonIdentify);
        }
    }

    @Override
    public void identifyText(String text, String ruleName, int startIndex, DataIdentifyEntity dataIdentifyEntity) {

    }

    @Override
    String getAuto() {
        // Returns "1" only after buildAuto; otherwise it returns the inherited "0".
        return this.auto;
    }
}
