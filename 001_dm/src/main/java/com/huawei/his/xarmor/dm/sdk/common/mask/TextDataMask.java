/*
 * Finds and masks sensitive values in plain text using the regex patterns of a cached strategy's
 * value rules. The builder methods set the strategy, the length limit and the auto flag, and each
 * returns this. After that, doMask rewrites matches through DesensitizationEngine, identify
 * reports match positions, and identifyMask does both while counting each masked match in
 * DMStatisticService. identifyText instead filters the strategy's identify-type rules by name and
 * records only the first match, shifted by a start offset, into a DataIdentifyEntity. When the
 * escape switch is on, doMask, identify and identifyMask return the input or an empty result
 * untouched.
 */
package com.huawei.his.xarmor.dm.sdk.common.mask;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.engine.DesensitizationEngine;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.StrategyRule;
import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;
import com.huawei.his.xarmor.dm.sdk.entity.ValuePositionEntity;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.service.DMStatisticService;
import com.huawei.his.xarmor.dm.sdk.util.DMCacheUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TextDataMask
 * 文本类型敏感数据识别和脱敏实现
 */
public class TextDataMask extends AbstractDataMask<TextIdentify, String> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextDataMask.class);

    protected TextDataMask() {
    }

    /**
     * Stores the cached strategy for the id before calling setValueStrategyRules, and returns this
     * so the builder calls can chain.
     */
    protected TextDataMask buildStrategy(String strategyId) {
        this.dataMaskStrategy = DMCacheUtils.getStrategyCache(strategyId);
        this.setValueStrategyRules();
        return this;
    }

    protected TextDataMask buildMaxTextLength(int maxTextLength) {
        this.maxLength = maxTextLength;
        return this;
    }

    /**
     * The auto value set here is what getAuto passes to DMStatisticService for each match that
     * doIdentifyMask masks.
     */
    protected TextDataMask buildAuto() {
        this.auto = Constant.AUTO_TRUE;
        return this;
    }

    /**
     * 静态脱敏
     *
     * @param text 输入的数据
     * @return {@code String}
     * @throws DmSdkRuntimeException sdk异常
     */
    @Override
    public String doMask(String text) throws DmSdkRuntimeException {
        // 从缓存里面判断逃生开关是否开启，开启都会跳过
        if (DMCacheUtils.isEscape()) {
            // The escape check comes before verifyParam, so with the switch on, even input that
            // verifyParam would handle is passed back as it is.
            return text;
        }
        text = this.verifyParam(text, "text doMask");
        return this.dataMask(text);
    }

    @Override
    public List<TextIdentify> identify(String text) throws DmSdkRuntimeException {
        // 从缓存里面判断逃生开关是否开启，开启都会跳过
        if (DMCacheUtils.isEscape()) {
            return new ArrayList<>();
        }
        text = this.verifyParam(text, "text identify");
        return this.doIdentify(text);
    }

    // 业务处理支持脱敏的方法中的部分逻辑
    private String dataMask(String text) {
        // 入参数据为需要脱敏的值
        String tempText = text;
        // Rules run in list order, each on the previous rule's output, so a later rule sees text
        // that earlier rules have already masked.
        for (StrategyRule strategyRule : this.valueStrategyRules) {
            tempText = this.desensitizeText(strategyRule, tempText);
        }
        return tempText;
    }

    // 业务处理识别方法中的部分逻辑
    private List<TextIdentify> doIdentify(String text) {
        // Unlike dataMask, every rule scans the same original text, so results from different
        // rules may overlap, and all positions refer to the input.
        List<TextIdentify> textIdentifies = new ArrayList<>();
        for (StrategyRule strategyRule : this.valueStrategyRules) {
            this.setTextIdentifies(strategyRule, textIdentifies, text);
        }
        return textIdentifies;
    }

    // 设置识别后返回的对象
    private void setTextIdentifies(StrategyRule strategyRule, List<TextIdentify> textIdentifies, String text) {
        Pattern pattern = this.getStrategyPattern(strategyRule);
        if (pattern == null) {
            return;
        }
        final Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // The start is inclusive and the end exclusive; for example, "123" found in "ab123" is
            // recorded as 2 and 5.
            textIdentifies.add(new TextIdentify(matcher.start(), matcher.end(), matcher.group(), strategyRule.getName()));
        }
    }

    /**
     * 识别并脱敏
     *
     * @param text 输入的数据
     * @return {@code IdentifyMaskEntity<TextIdentify, String>}
     * @throws DmSdkRuntimeException sdk异常
     */
    @Override
    public IdentifyMaskEntity<TextIdentify, String> identifyMask(String text) {
        IdentifyMaskEntity<TextIdentify, String> textIdentifyMaskEntity = new IdentifyMaskEntity<>();
        List<TextIdentify> textIdentifies = new ArrayList<>();
        // With the escape switch on, the result holds an empty list and the raw text, and
        // verifyParam is skipped.
        if (DMCacheUtils.isEscape()) {
            textIdentifyMaskEntity.setIdentifyList(textIdentifies);
            textIdentifyMaskEntity.setMaskData(text);
            return textIdentifyMaskEntity;
        }
        text = this.verifyParam(text, "text identify and mask");
        String tempText = text;
        // Each rule runs on text that earlier rules have already masked, so positions recorded by
        // later rules refer to that partly masked text, not to the input.
        for (StrategyRule strategyRule : this.valueStrategyRules) {
            tempText = this.doIdentifyMask(strategyRule, tempText, textIdentifies);
        }
        textIdentifyMaskEntity.setIdentifyList(textIdentifies);
        textIdentifyMaskEntity.setMaskData(tempText);
        return textIdentifyMaskEntity;
    }

    @Override
    public void identifyText(String text, String ruleType, int startIndex, DataIdentifyEntity dataIdentifyEntity) {
        // Blank text leaves dataIdentifyEntity unchanged.
        if (StringUtils.isBlank(text)) {
            return;
        }
        // Only the identify-type rules whose matching-rule name equals ruleType, ignoring case, are
        // used. They are kept in a local list, so the instance's valueStrategyRules stay whole.
        List<StrategyRule> identifyRules = dataMaskStrategy.getStrategyRules().stream()
                .filter(sr -> sr.getMatchingRule() != null)
                .filter(sr -> Constant.IDENTIFY_TYPE.equals(sr.getMatchingRule().getMatchType()))
                .filter(sr -> ruleType.equalsIgnoreCase(sr.getMatchingRule().getName()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isNotEmpty(identifyRules)) {
            return;
        }
        // The first rule in strategy order that yields a match wins, and the remaining rules are
        // not tried.
        for (StrategyRule strategyRule : identifyRules) {
            // 匹配一个就退出
            boolean matchOneFlag = this.processIdentifyMask(strategyRule, text, startIndex, dataIdentifyEntity);
            if (matchOneFlag) {
                return;
            }
        }
    }

    // 业务处理识别并脱敏方法中的部分逻辑
    private String doIdentifyMask(StrategyRule strategyRule, String text, List<TextIdentify> textIdentifies) {
        // No pattern, a blank algorithm number or no match returns the text unchanged, and no
        // statistic is added.
        Pattern pattern = this.getStrategyPattern(strategyRule);
        if (pattern == null) {
            return text;
        }
        String algorithmNo = strategyRule.getAlgorithm();
        // 校验当前算法编号是否有效
        if (StringUtils.isBlank(algorithmNo)) {
            return text;
        }
        final Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return text;
        }
        String ruleName = strategyRule.getName();
        // appendReplacement copies the unmatched text before each match plus the masked value, and
        // appendTail adds the rest after the last match.
        StringBuffer buffer = new StringBuffer();
        do {
            //返回识别到的敏感信息的结构体
            textIdentifies.add(new TextIdentify(matcher.start(), matcher.end(), matcher.group(), ruleName));
            // 调用SDK进行脱敏
            String maskedText = String.valueOf(DesensitizationEngine.desensitize(matcher.group(), algorithmNo));
            // quoteReplacement makes any $ or backslash in the masked value literal, instead of
            // letting it be read as a group reference.
            this.processMatcher(matcher, buffer, Matcher.quoteReplacement(maskedText));
            // 异常时也要继续后面的统计
            DMStatisticService.addStatistic(ruleName, algorithmNo, this.getAuto());
            //正则表达式是否有过匹配，有则将原文中的匹配项id替换为脱敏后的，将新的字符串赋值给return用来返回
        } while (matcher.find());
        return matcher.appendTail(buffer).toString();
    }

    /**
     * A failure is logged and not rethrown, so doIdentifyMask goes on with the next match.
     */
    private void processMatcher(Matcher matcher, StringBuffer buffer, String maskedText) {
        try {
            matcher.appendReplacement(buffer, maskedText);
        } catch (Exception e) {
            LOGGER.error("processMatcher error", e);
        }
    }

    /**
     * The position is "start,end" with both ends inclusive and shifted by startIndex; for example,
     * startIndex 10 and a match spanning 3 to 7 (end exclusive) give "13,16".
     */
    private boolean processIdentifyMask(StrategyRule strategyRule, String text, int startIndex, DataIdentifyEntity dataIdentifyEntity) {
        Pattern pattern = this.getStrategyPattern(strategyRule);
        if (pattern == null) {
            return false;
        }
        String algorithmNo = strategyRule.getAlgorithm();
        // 校验当前算法编号是否有效
        if (StringUtils.isBlank(algorithmNo)) {
            return false;
        }
        final Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return false;
        }
        ValuePositionEntity valueInfoEntity = ValuePositionEntity.builder()
                .position(startIndex + matcher.start() + "," + (startIndex + matcher.end() - 1))
                .value(text.substring(matcher.start(), matcher.end())).build();
        dataIdentifyEntity.setValueInfo(valueInfoEntity);

        // The mask value is filled only when dm.sdk.mask.switch, read from a system property or an
        // environment variable, parses as true; it defaults to "false", so by default only the
        // position and the raw value are set.
        if (Boolean.parseBoolean(CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_MASK_SWITCH, Constant.DEFAULT_FALSE))) {
            // 调用SDK进行脱敏
            String maskedText = String.valueOf(DesensitizationEngine.desensitize(matcher.group(), algorithmNo));
            valueInfoEntity.setMaskValue(maskedText);
        }
        return true;
    }

    @Override
    String getAuto() {
        return this.auto;
    }
}
