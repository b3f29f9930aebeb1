/*
 * Shared base for the maskers: it holds the rule lists split from a strategy, the length limit and
 * the last result, and replaces every regex match in a text with the output of the rule's
 * algorithm. Subclasses load dataMaskStrategy, then call setKeyStrategyRules and
 * setValueStrategyRules, pass input through verifyParam and run desensitizeText for each rule.
 * Each replaced match is also counted through DMStatisticService with the auto marker.
 */
package com.huawei.his.xarmor.dm.sdk.common.mask;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.engine.DesensitizationEngine;
import com.huawei.his.xarmor.dm.sdk.common.IDataMask;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.MatchingRule;
import com.huawei.his.xarmor.dm.sdk.entity.StrategyRule;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.service.DMStatisticService;
import com.huawei.his.xarmor.dm.sdk.util.LogSanitizeUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象脱敏类
 */
public abstract class AbstractDataMask<R, T> implements IDataMask<R, T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDataMask.class);

    /**
     * 忽略反斜杠
     */
    protected static final boolean IGNORE_ESCAPE_CHAR =
            Boolean.parseBoolean(CommonUtils.getSystemPropertyOrEnvVar(Constant.IGNORE_ESCAPE_CHAR,
                    Constant.DEFAULT_TRUE));

    /**
     * Match type "0" marks rules that match on a field name, and "1" marks rules that match on a
     * value.
     */
    protected static final String MATCH_TYPE_KEY = "0";

    protected static final String MATCH_TYPE_VALUE = "1";

    protected static final String AUTO_TRUE = "1";

    /**
     * Zero or a negative value turns off the length check in verifyParam.
     */
    protected int maxLength;

    protected T maskResult;

    protected DataMaskStrategy dataMaskStrategy = null;

    protected List<StrategyRule> keyStrategyRules = null;

    protected List<StrategyRule> valueStrategyRules = null;

    /**
     * Passed to the statistics as the auto marker; it stays "0" unless a builder sets AUTO_TRUE.
     */
    protected String auto = "0";

    protected void setKeyStrategyRules() {
        // Needs dataMaskStrategy to be set first; rules without a matching rule are dropped.
        keyStrategyRules = dataMaskStrategy.getStrategyRules().stream().filter(strategyRule -> {
            return strategyRule.getMatchingRule() != null;
        }).filter(strategyRule -> {
            return MATCH_TYPE_KEY.equals(strategyRule.getMatchingRule().getMatchType());
        }).collect(Collectors.toList());
    }

    protected void setValueStrategyRules() {
        valueStrategyRules = dataMaskStrategy.getStrategyRules().stream().filter(strategyRule -> {
            return strategyRule.getMatchingRule() != null;
        }).filter(strategyRule -> {
            return MATCH_TYPE_VALUE.equals(strategyRule.getMatchingRule().getMatchType());
        }).collect(Collectors.toList());
    }

    protected static String normalize(String jsonStr) {
        byte[] value = jsonStr.getBytes(StandardCharsets.UTF_8);

        // 去除反斜杠
        if (IGNORE_ESCAPE_CHAR) {
            LogSanitizeUtils.unquoteEscapeChar(value);
        }

        // 去除全角字符
        value = LogSanitizeUtils.replaceWideChar(value);

        return new String(value, StandardCharsets.UTF_8);
    }

    /**
     * 获取脱敏后的数据
     *
     * @param rule 脱敏规则
     * @param text 待脱敏文本
     * @return 脱敏后的数据
     */
    protected String desensitizeText(StrategyRule rule, String text) {
        String algorithm = rule.getAlgorithm();
        // A blank algorithm, or a rule without a pattern, leaves the text as it was.
        if (StringUtils.isBlank(algorithm)) {
            return text;
        }

        Pattern pattern = getStrategyPattern(rule);
        if (pattern == null) {
            return text;
        }

        return replaceAllByAlgorithm(rule.getName(), text, algorithm, pattern.matcher(text));
    }

    private String replaceAllByAlgorithm(String ruleName, String text, String algorithm, Matcher matcher) {
        if (!matcher.find()) {
            return text;
        }

        // Each match is replaced by its algorithm output; quoteReplacement keeps "$" and "\" in
        // that output literal, and appendTail adds the text after the last match. For pattern \d+
        // on "a12b3", the matches "12" and "3" are masked and two statistics are recorded.
        StringBuffer sb = new StringBuffer();
        do {
            String result = String.valueOf(DesensitizationEngine.desensitize(matcher.group(), algorithm));
            processMatcher(matcher, sb, Matcher.quoteReplacement(result));
            DMStatisticService.addStatistic(ruleName, algorithm, getAuto());
        } while (matcher.find());
        matcher.appendTail(sb);
        return sb.toString();
    }

    private void processMatcher(Matcher matcher, StringBuffer sb, String result) {
        try {
            matcher.appendReplacement(sb, result);
        } catch (Exception e) {
            // A failed append is only logged, and the loop moves on to the next match.
            LOGGER.error("processMatcher error", e);
        }
    }

    protected String verifyParam(String text, String method) throws DmSdkRuntimeException {
        if (StringUtils.isBlank(text)) {
            throw new DmSdkRuntimeException(method + " text length is blank!");
        }

        // Longer input is cut rather than refused; with maxLength 5, "abcdefg" becomes
        // "abcde...\n".
        if (maxLength > 0 && maxLength < text.length()) {
            text = text.substring(0, maxLength) + "...\n";
        }

        return text;
    }

    /**
     * getAuto
     *
     * @return String
     */
    abstract String getAuto();

    /**
     * getStrategyPattern
     *
     * @param rule StrategyRule
     * @return Pattern
     */
    protected Pattern getStrategyPattern(StrategyRule rule) {
        // Returns null when the rule or its matching rule is absent, and callers treat that as
        // nothing to match.
        if (rule == null) {
            return null;
        }
        final MatchingRule matchingRule = rule.getMatchingRule();
        if (matchingRule == null) {
            return null;
        }
        return matchingRule.getPattern();
    }
}
