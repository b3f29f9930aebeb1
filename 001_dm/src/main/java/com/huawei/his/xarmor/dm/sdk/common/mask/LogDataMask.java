/*
 * Masks or identifies sensitive values in log text in two stages over a UTF-8 byte copy of the
 * normalized input. First, handleLine walks the bytes looking for key-value separators and looks
 * up the key in keyRuleMap, built from the key rules by buildStrategy. A matched value is handled
 * either as one value or, if it opens a container, as a comma-split list via handleMultiValue.
 * Second, each value rule's regex is applied to the whole text. doMask, identify and identifyMask
 * share handleLine and handleMultiValue and differ only in their callbacks. Until buildStrategy
 * fills keyRuleMap, handleLine returns text unchanged.
 */
package com.huawei.his.xarmor.dm.sdk.common.mask;

import com.huawei.his.xarmor.dm.engine.DesensitizationEngine;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.LineAndIndex;
import com.huawei.his.xarmor.dm.sdk.entity.MatchingRule;
import com.huawei.his.xarmor.dm.sdk.entity.StrategyRule;
import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;
import com.huawei.his.xarmor.dm.sdk.entity.Token;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.service.DMStatisticService;
import com.huawei.his.xarmor.dm.sdk.util.DMCacheUtils;
import com.huawei.his.xarmor.dm.sdk.util.LogSanitizeUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 描述：日志脱敏
 */
public final class LogDataMask extends AbstractDataMask<TextIdentify, String> {

    // key字段 -> 策略映射
    private final Map<String, StrategyRule> keyRuleMap = new HashMap<>();

    /**
     * 构造函数
     */
    LogDataMask() {
    }

    /**
     * 构建脱敏策略
     *
     * @param strategyId 脱敏策略ID
     * @return LogDataMask
     */
    LogDataMask buildStrategy(String strategyId) {
        // Loads the cached strategy, then the two super calls fill keyStrategyRules and
        // valueStrategyRules; keyStrategyRules must be filled before the loop below, since only
        // those rules feed keyRuleMap.
        this.dataMaskStrategy = DMCacheUtils.getStrategyCache(strategyId);
        super.setKeyStrategyRules();
        super.setValueStrategyRules();
        if (!CollectionUtils.isEmpty(keyStrategyRules)) {
            for (StrategyRule keyStrategyRule : keyStrategyRules) {
                fillKeyRuleMap(keyStrategyRule);
            }
        }
        return this;
    }

    /**
     * 填充key规则字符，格式为：key1|key2|.....
     *
     * @param keyStrategyRule 脱敏策略
     */
    private void fillKeyRuleMap(StrategyRule keyStrategyRule) {
        MatchingRule matchingRule = keyStrategyRule.getMatchingRule();
        if (matchingRule != null && StringUtils.isNotEmpty(matchingRule.getExpression())) {
            // Lowercasing with Locale.ROOT matches getField, so key lookup ignores case and the
            // default locale; e.g. "Password | TOKEN" yields the keys "password" and "token".
            String fieldString = matchingRule.getExpression().toLowerCase(Locale.ROOT);
            String[] fieldSplit = fieldString.split("\\|");
            for (String field : fieldSplit) {
                if (StringUtils.isNotBlank(field.trim())) {
                    // A field listed by several key rules maps to the rule put last; blank pieces,
                    // such as the one from "a||b", are skipped.
                    keyRuleMap.put(field.trim(), keyStrategyRule);
                }
            }
        }
    }

    /**
     * 构建最长行文本限制
     *
     * @param maxTextLength 最长文本
     * @return LogDataMask
     */
    LogDataMask buildMaxTextLength(int maxTextLength) {
        this.maxLength = maxTextLength;
        return this;
    }

    /**
     * 构建自动脱敏标识
     *
     * @return LogDataMask
     */
    protected LogDataMask buildAuto() {
        // getAuto passes this flag to every DMStatisticService.addStatistic call made by this
        // mask.
        this.auto = AUTO_TRUE;
        return this;
    }

    /**
     * 获取自动脱敏标识
     *
     * @return String
     */
    @Override
    String getAuto() {
        return auto;
    }

    /**
     * 日志脱敏
     *
     * @param text 日志文本内容
     * @return 脱敏后的数据
     * @throws DmSdkRuntimeException 脱敏时抛出异常
     */
    @Override
    public String doMask(String text) throws DmSdkRuntimeException {
        // In escape mode no validation, normalization or statistics happen.
        if (DMCacheUtils.isEscape()) {
            return text;
        }
        text = verifyParam(text, "log doMask");

        // Key-value masking runs first, then each value rule runs in list order on the already
        // masked text, so a later rule sees replacements made by earlier ones.
        String normalizeText = normalize(text);
        String tempText = dataMaskField(normalizeText);
        for (StrategyRule strategyRule : valueStrategyRules) {
            tempText = desensitizeText(strategyRule, tempText);
        }
        return tempText;
    }

    /**
     * 根据key -> value 掩盖数据
     *
     * @param line 数据
     * @return 脱敏后的数据
     */
    private String dataMaskField(String line) {
        return handleLine(line, (lin, cutterLen, keyToken) -> {
            LineAndIndex lineAndIndex = null;

            // 数据异常
            if (ArrayUtils.isEmpty(lin) || (cutterLen >= lin.length)) {
                // null tells handleLine to stop scanning the rest of the line.
                return null;
            }

            // 判断value类型
            if (!LogSanitizeUtils.isMultiSymbol(lin[cutterLen])) {
                // The byte at the value start decides the shape: a container-opening symbol goes
                // through bracket scanning, anything else is read as one value.
                lineAndIndex = maskSingleValue(lin, cutterLen, keyToken);
            } else {
                lineAndIndex = maskMultiValue(lin, cutterLen, keyToken);
            }
            return lineAndIndex;
        });
    }

    /**
     * 处理非容器类的值
     *
     * @param line 一行日志
     * @param cutterLen value起始位置
     * @param keyToken   输入日志中key字段值
     * @return 脱敏后的数据
     */
    private LineAndIndex maskSingleValue(byte[] line, int cutterLen, Token keyToken) {
        Token valueToken = LogSanitizeUtils.getValueToken(line, cutterLen);
        // For an empty value nothing is replaced and handleLine moves on using the default
        // LineAndIndex.
        if (valueToken.getToken().length() != 0) {
            // 找到对应规则，进行脱敏
            StrategyRule strategyRule = getStrategyRuleFromKeyRuleMap(keyToken);
            // strategyRule is never null here, because handleLine calls back only for keys that
            // keyRuleMap contains, and getField normalizes the key the same way for both checks.
            byte[] replaceBytes = desensitizeField(strategyRule, valueToken.getToken());

            // 替换
            byte[] newLine = new byte[line.length + replaceBytes.length - (valueToken.getPosition()[1] - valueToken.getPosition()[0])];
            // The new size is the old length minus the value span plus the replacement; e.g.
            // "pwd=abc" (7 bytes) with span 4..7 replaced by "*" becomes the 5 bytes "pwd=*",
            // copied as prefix, replacement, suffix.
            System.arraycopy(line, 0, newLine, 0, valueToken.getPosition()[0]);
            System.arraycopy(replaceBytes, 0, newLine, valueToken.getPosition()[0], replaceBytes.length);
            // The returned index points just past the replacement (5 in the example), so scanning
            // resumes after the masked bytes instead of rescanning them.
            System.arraycopy(line, valueToken.getPosition()[1], newLine, valueToken.getPosition()[0] + replaceBytes.length, line.length - valueToken.getPosition()[1]);

            // 修改当前遍历指针
            return new LineAndIndex(newLine, valueToken.getPosition()[0] + replaceBytes.length);
        }
        return new LineAndIndex();
    }

    /**
     * 处理容器类型
     *
     * @param line 需要处理的数据
     * @param cutterLen value起始位置
     * @param keyToken   key对应的token
     * @return LineAndIndex
     */
    private LineAndIndex maskMultiValue(byte[] line, int cutterLen, Token keyToken) {
        return handleMultiValue(line, cutterLen, keyToken, (lin, keyTok, multiLen, valueTokenList) -> {
            if (valueTokenList.isEmpty()) {
                // With no values the line is kept and scanning resumes at multiLen, just past the
                // container or where its scan stopped.
                return new LineAndIndex(lin, multiLen);
            }
            StrategyRule strategyRule = getStrategyRuleFromKeyRuleMap(keyTok);
            // 容器类脱敏值逻辑处理
            int lineStart = 0;
            // multiBytes collects alternating pieces: original bytes between values and each
            // value's replacement; lineStart marks the first original byte not yet copied.
            List<byte[]> multiBytes = new ArrayList<>();
            int allByteLen = 0;
            for (Token valueToken : valueTokenList) {
                if (valueToken.getToken().length() != 0) {
                    byte[] replaceBytes = desensitizeField(strategyRule, valueToken.getToken());
                    // Tokens arrive from handleMultiValue in ascending, non-overlapping order, so
                    // the gap from lineStart to this value's start is never negative.
                    int lineEnd = valueToken.getPosition()[0];
                    byte[] newLine = new byte[lineEnd - lineStart];
                    System.arraycopy(lin, lineStart, newLine, 0, lineEnd - lineStart);
                    multiBytes.add(newLine);
                    multiBytes.add(replaceBytes);
                    allByteLen += newLine.length + replaceBytes.length;
                    lineStart = valueToken.getPosition()[1];
                }
            }
            // 合并， 深度拷贝
            byte[] lineBytes = new byte[allByteLen + lin.length - lineStart];
            int countLen = 0;
            for (byte[] multiByte : multiBytes) {
                System.arraycopy(multiByte, 0, lineBytes, countLen, multiByte.length);
                countLen += multiByte.length;
            }
            // Example: "k=[ab,cd]" with values at 3..5 and 6..8, each masked to "*": pieces "k=[",
            // "*", ",", "*" give countLen 6, the tail "]" from lineStart 8 yields "k=[*,*]", and
            // multiLen 9 gives index 9+6-8 = 7, the end of the new line.
            System.arraycopy(lin, lineStart, lineBytes, countLen, lin.length - lineStart);
            // Resume at the container end in the rewritten line, shifted by the change in length, so
            // masked output is not scanned for keys again.
            return new LineAndIndex(lineBytes, multiLen + countLen - lineStart);
        });
    }

    /**
     * 识别敏感数据
     *
     * @param text 日志文本内容
     * @return Token集合
     * @throws DmSdkRuntimeException 识别时抛出异常
     */
    @Override
    public List<TextIdentify> identify(String text) throws DmSdkRuntimeException {
        // In escape mode an empty list is returned without validating text.
        if (DMCacheUtils.isEscape()) {
            return new ArrayList<>();
        }
        text = verifyParam(text, "log identify");

        String normalizeText = normalize(text);
        List<TextIdentify> identifyResult = new ArrayList<>();
        // Field results carry UTF-8 byte offsets, while setRegexIdentifies records char offsets
        // from Matcher; nothing is masked here, so regex rules also see the raw field values and
        // their matches may overlap field results.
        identifyField(identifyResult, normalizeText);
        for (StrategyRule strategyRule : valueStrategyRules) {
            setRegexIdentifies(strategyRule, identifyResult, normalizeText);
        }
        return identifyResult;
    }

    private void identifyField(List<TextIdentify> identifyResult, String line) {
        // The returned string is discarded; these callbacks only fill identifyResult and set an
        // index.
        handleLine(line, (lin, cutterLen, keyToken) -> {
            int index;
            // 数据异常
            if (ArrayUtils.isEmpty(lin) || (cutterLen >= lin.length)) {
                // null stops the scan, as in dataMaskField.
                return null;
            }

            // 判断value类型
            if (!LogSanitizeUtils.isMultiSymbol(lin[cutterLen])) {
                // 非容器类
                index = identifySingleValue(lin, identifyResult, cutterLen, keyToken);
            } else {
                // 容器类
                index = identifyMultiValue(lin, identifyResult, cutterLen, keyToken);
            }

            // Only the index is set; handleLine keeps its own bytes when the result carries no
            // line.
            LineAndIndex lineAndIndex = new LineAndIndex();
            lineAndIndex.setIndex(index);
            return lineAndIndex;
        });
    }

    /**
     * 处理非容器类的值
     *
     * @param line     一行日志
     * @param identifyResult 识别结果集合
     * @param cutterLen       value起始位置
     * @param keyToken   输入日志中key字段值
     * @return 指针
     */
    private int identifySingleValue(byte[] line, List<TextIdentify> identifyResult, int cutterLen, Token keyToken) {
        Token valueToken = LogSanitizeUtils.getValueToken(line, cutterLen);
        if (valueToken.getToken().length() != 0) {
            TextIdentify textIdentify = new TextIdentify();
            // Begin is inclusive and end exclusive, both byte offsets; the field is the key text
            // as written, not the trimmed, lowercased lookup key.
            textIdentify.setTextBeginIndex(valueToken.getPosition()[0]);
            textIdentify.setTextEndIndex(valueToken.getPosition()[1]);
            textIdentify.setOriginalText(valueToken.getToken());
            textIdentify.setField(keyToken.getToken());

            identifyResult.add(textIdentify);
            // Returning the value end moves handleLine past the recorded value; returning
            // cutterLen for an empty value leaves the pointer at the value start.
            return valueToken.getPosition()[1];
        }
        return cutterLen;
    }

    /**
     * 处理容器类型
     *
     * @param line     需要处理的数据
     * @param identifyResult 识别结果集合
     * @param cutterLen       value起始位置
     * @param keyToken   key对应的token
     * @return 指针
     */
    private int identifyMultiValue(byte[] line, List<TextIdentify> identifyResult, int cutterLen, Token keyToken) {
        return handleMultiValue(line, cutterLen, keyToken, (lin, keyTok, multiLen, valueTokenList) -> {
            if (valueTokenList.isEmpty()) {
                return multiLen;
            }
            for (Token valueToken : valueTokenList) {
                if (valueToken.getToken().length() != 0) {
                    TextIdentify textIdentify = new TextIdentify();
                    textIdentify.setTextBeginIndex(valueToken.getPosition()[0]);
                    textIdentify.setTextEndIndex(valueToken.getPosition()[1]);
                    textIdentify.setOriginalText(valueToken.getToken());
                    textIdentify.setField(keyToken.getToken());

                    identifyResult.add(textIdentify);
                }
            }
            // identifyResult may hold entries from earlier keys; Math.max keeps the pointer from
            // moving back before the container end.
            if (identifyResult.size() > 0) {
                TextIdentify logIdentify = identifyResult.get(identifyResult.size() - 1);
                return Math.max(multiLen, logIdentify.getTextEndIndex());
            }
            return multiLen;
        });
    }

    /**
     * 设置识别结果
     *
     * @param strategyRule 脱敏策略规则
     * @param textIdentifies 匹配结果集合
     * @param log 日志
     */
    private void setRegexIdentifies(StrategyRule strategyRule, List<TextIdentify> textIdentifies, String log) {
        // A rule without a pattern adds nothing; unlike identifyMaskRegex, matches are recorded
        // here even when the rule has no algorithm.
        Pattern pattern = getStrategyPattern(strategyRule);
        if (pattern == null) {
            return;
        }

        Matcher matcher = pattern.matcher(log);
        while (matcher.find()) {
            // Each match is stored with char offsets in log and the rule name as field.
            textIdentifies.add(new TextIdentify(matcher.start(), matcher.end(), matcher.group(), strategyRule.getName()));
        }
    }

    /**
     * 识别并脱敏
     *
     * @param text 日志文本内容
     * @return 脱敏后的数据和对应的识别结果
     */
    @Override
    public IdentifyMaskEntity<TextIdentify, String> identifyMask(String text) {
        IdentifyMaskEntity<TextIdentify, String> identifyMaskEntity = new IdentifyMaskEntity<>();
        List<TextIdentify> identifyList = new ArrayList<>();
        // In escape mode the text is returned untouched with an empty identify list.
        if (DMCacheUtils.isEscape()) {
            identifyMaskEntity.setIdentifyList(identifyList);
            identifyMaskEntity.setMaskData(text);
            return identifyMaskEntity;
        }
        text = verifyParam(text, "log identify and mask");

        String tempText = normalize(text);
        // The field stage and the regex stages share identifyList and pass the text along, so
        // offsets recorded in each stage refer to the text as that stage received it.
        tempText = identifyMaskField(tempText, identifyList);
        for (StrategyRule strategyRule : valueStrategyRules) {
            tempText = identifyMaskRegex(strategyRule, tempText, identifyList);
        }
        identifyMaskEntity.setIdentifyList(identifyList);
        identifyMaskEntity.setMaskData(tempText);
        return identifyMaskEntity;
    }

    private String identifyMaskField(String log, List<TextIdentify> identifyList) {
        return handleLine(log, (lin, cutterLen, keyToken) -> {
            LineAndIndex lineAndIndex;

            // 数据异常
            if (ArrayUtils.isEmpty(lin) || (cutterLen >= lin.length)) {
                return null;
            }

            // 判断value类型
            if (!LogSanitizeUtils.isMultiSymbol(lin[cutterLen])) {
                lineAndIndex = identifyMaskSingleValue(lin, cutterLen, keyToken, identifyList);
            } else {
                lineAndIndex = identifyMaskMultiValue(lin, cutterLen, keyToken, identifyList);
            }
            return lineAndIndex;
        });
    }

    /**
     * 处理非容器类的值进行识别与脱敏
     *
     * @param line 一行日志
     * @param cutterLen value起始位置
     * @param keyToken   输入日志中key字段值
     * @param identifyList 识别结果集合
     * @return 脱敏后的数据
     */
    private LineAndIndex identifyMaskSingleValue(byte[] line, int cutterLen, Token keyToken, List<TextIdentify> identifyList) {
        Token valueToken = LogSanitizeUtils.getValueToken(line, cutterLen);
        if (valueToken.getToken().length() != 0) {
            // 找到对应规则，进行脱敏
            StrategyRule strategyRule = getStrategyRuleFromKeyRuleMap(keyToken);
            byte[] replaceBytes = desensitizeField(strategyRule, valueToken.getToken());

            // 替换
            byte[] newLine = new byte[line.length + replaceBytes.length - (valueToken.getPosition()[1] - valueToken.getPosition()[0])];
            System.arraycopy(line, 0, newLine, 0, valueToken.getPosition()[0]);
            System.arraycopy(replaceBytes, 0, newLine, valueToken.getPosition()[0], replaceBytes.length);
            System.arraycopy(line, valueToken.getPosition()[1], newLine, valueToken.getPosition()[0] + replaceBytes.length, line.length - valueToken.getPosition()[1]);

            // 存储识别结果
            TextIdentify textIdentify = new TextIdentify(valueToken.getPosition()[0], valueToken.getPosition()[1], valueToken.getToken(), strategyRule.getName());
            // Offsets are those of the value before its replacement, in the line as already
            // rewritten by earlier values; the field is the rule name, whereas identify stores the
            // key text.
            identifyList.add(textIdentify);
            // 修改当前遍历指针
            return new LineAndIndex(newLine, valueToken.getPosition()[0] + replaceBytes.length);
        }
        return new LineAndIndex();
    }

    /**
     * 识别并脱敏容器类型
     *
     * @param line  需要处理的数据
     * @param cutterLen value起始位置
     * @param keyToken   key对应的token
     * @param identifyList 识别结果集合
     * @return LineAndIndex
     */
    private LineAndIndex identifyMaskMultiValue(byte[] line, int cutterLen, Token keyToken, List<TextIdentify> identifyList) {
        return handleMultiValue(line, cutterLen, keyToken, (lin, keyTok, multiLen, valueTokenList) -> {
            if (valueTokenList.isEmpty()) {
                return new LineAndIndex(lin, multiLen);
            }
            StrategyRule strategyRule = getStrategyRuleFromKeyRuleMap(keyTok);
            // 容器类脱敏值逻辑处理
            int lineStart = 0;
            List<byte[]> multiBytes = new ArrayList<>();
            int allByteLen = 0;
            for (Token valueToken : valueTokenList) {
                if (valueToken.getToken().length() != 0) {
                    byte[] replaceBytes = desensitizeField(strategyRule, valueToken.getToken());
                    int lineEnd = valueToken.getPosition()[0];
                    byte[] newLine = new byte[lineEnd - lineStart];
                    System.arraycopy(lin, lineStart, newLine, 0, lineEnd - lineStart);
                    multiBytes.add(newLine);
                    multiBytes.add(replaceBytes);
                    allByteLen += newLine.length + replaceBytes.length;
                    lineStart = valueToken.getPosition()[1];
                    // 存储识别结果
                    TextIdentify textIdentify = new TextIdentify(valueToken.getPosition()[0], valueToken.getPosition()[1], valueToken.getToken(), strategyRule.getName());
                    // As in the single-value case, offsets refer to the line before these
                    // replacements and the field is the rule name.
                    identifyList.add(textIdentify);
                }
            }
            // 合并， 深度拷贝
            byte[] lineBytes = new byte[allByteLen + lin.length - lineStart];
            int countLen = 0;
            for (byte[] multiByte : multiBytes) {
                System.arraycopy(multiByte, 0, lineBytes, countLen, multiByte.length);
                countLen += multiByte.length;
            }
            System.arraycopy(lin, lineStart, lineBytes, countLen, lin.length - lineStart);
            // Same index arithmetic as maskMultiValue: the container end shifted by the length
            // change.
            return new LineAndIndex(lineBytes, multiLen + countLen - lineStart);
        });
    }

    /**
     * 正则表达式匹配，识别并掩盖数据
     *
     * @param strategyRule  脱敏规则
     * @param text  文本
     * @param identifyList   匹配结果集合
     * @return 脱敏后的数据
     */
    private String identifyMaskRegex(StrategyRule strategyRule, String text, List<TextIdentify> identifyList) {
        Pattern pattern = getStrategyPattern(strategyRule);
        if (pattern == null) {
            return text;
        }
        // With a blank algorithm the text is returned and no matches are recorded, even if the
        // pattern would match.
        String algorithm = strategyRule.getAlgorithm();
        if (StringUtils.isBlank(algorithm)) {
            return text;
        }

        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return text;
        }
        String ruleName = strategyRule.getName();
        StringBuffer buffer = new StringBuffer();
        do {
            // Offsets are char positions in the text passed in, before this pass replaces
            // anything.
            identifyList.add(new TextIdentify(matcher.start(), matcher.end(), matcher.group(), ruleName));
            String replacement = String.valueOf(DesensitizationEngine.desensitize(matcher.group(), algorithm));
            // quoteReplacement keeps '$' and '\' in the masked output literal; without it
            // appendReplacement would read them as group references or escapes.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
            // One statistic is recorded per match.
            DMStatisticService.addStatistic(ruleName, algorithm, getAuto());
        } while (matcher.find());
        // appendTail adds the text after the last match.
        return matcher.appendTail(buffer).toString();
    }

    /**
     * 脱敏单个字段
     *
     * @param strategyRule 脱敏规则
     * @param text 文本
     * @return 脱敏后的字节
     */
    private byte[] desensitizeField(StrategyRule strategyRule, String text) {
        // A blank algorithm returns the value bytes unchanged and records no statistic, so callers
        // splice the original back in.
        String algorithm = strategyRule.getAlgorithm();
        if (StringUtils.isBlank(algorithm)) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
        // Encoded as UTF-8 because the result is spliced into the UTF-8 byte line; its length may
        // differ from the original span, which callers account for.
        String replacement = String.valueOf(DesensitizationEngine.desensitize(text, algorithm));
        DMStatisticService.addStatistic(strategyRule.getName(), algorithm, getAuto());
        return replacement.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 从keyRuleMap中获取对应脱敏规则
     *
     * @param keyToken token
     * @return 脱敏规则
     */
    private StrategyRule getStrategyRuleFromKeyRuleMap(Token keyToken) {
        // Returns null for unknown keys; callers reach here only after handleLine has checked
        // containsKey with the same normalization.
        return keyRuleMap.get(getField(keyToken));
    }

    /**
     * 获取key字段名（去空格、小写）
     *
     * @param keyToken token
     * @return key字段名
     */
    private String getField(Token keyToken) {
        // Trimming and Locale.ROOT lowercasing mirror fillKeyRuleMap, so " Password " matches the
        // rule key "password".
        return keyToken.getToken().trim().toLowerCase(Locale.ROOT);
    }

    /**
     * 逐行处理
     *
     * @param log 待处理的数据
     * @param handleIdentifyResult 处理回调
     * @return 新的数据
     */
    private String handleLine(String log, IHandleIdentifyResult handleIdentifyResult) {
        // Without key rules or with empty input the text is returned as is, so the key-value stage
        // does nothing.
        if (keyRuleMap.keySet().isEmpty() || StringUtils.isEmpty(log)) {
            return log;
        }
        // Offsets in Tokens and LineAndIndex are byte positions in this array; line may be swapped
        // for a longer or shorter array, and the loop rereads line.length each time.
        byte[] line = log.getBytes(StandardCharsets.UTF_8);
        int i = 0;
        while (i < line.length) {
            // 读取当前字符及其字节宽度
            int[] firstCharWidth = LogSanitizeUtils.getFirstCharWidth(line, i);
            char ch = (char) firstCharWidth[0];
            int width = firstCharWidth[1];
            // A non-positive width would never advance i, so scanning stops and the rest of the
            // line is left as is.
            if (width <= 0) {
                break;
            }
            // 找到key-value分割符
            if (i + width < line.length && LogSanitizeUtils.isEqualChar(ch)) {
                // 跳过连续的分割符和空格
                int equalLen = width;
                // equalLen counts the bytes of the separator plus any directly following
                // separators and spaces; a separator that is the last character is never treated
                // as one.
                while (i + equalLen < line.length) {
                    int[] nextCharWidth = LogSanitizeUtils.getFirstCharWidth(line, i + equalLen);
                    char nextChar = (char) nextCharWidth[0];
                    if (!LogSanitizeUtils.isEqualChar(nextChar) && ' ' != nextChar) {
                        break;
                    }
                    equalLen += nextCharWidth[1];
                }
                // An empty key, or one missing from keyRuleMap, makes the loop jump over the whole
                // separator run.
                Token keyToken = LogSanitizeUtils.getKeyToken(line, i);
                if (keyToken.getToken().length() != 0 && keyRuleMap.containsKey(getField(keyToken))) {
                    // 获取分割符长度
                    int cutterLen = LogSanitizeUtils.getCutterLen(line, i, equalLen);
                    if ((i + cutterLen) >= line.length) {
                        break;
                    }
                    LineAndIndex lineAndIndex = handleIdentifyResult.supply(line, i + cutterLen, keyToken);
                    // A null from the callback ends the scan, and the bytes so far are returned.
                    if (lineAndIndex == null) {
                        break;
                    }
                    int index = lineAndIndex.getIndex();
                    // -1 means the callback consumed nothing; the pointer moves to the value start
                    // so the value itself is still scanned for separators.
                    if (index == -1) {
                        i += cutterLen;
                        continue;
                    }
                    // Otherwise i jumps to the callback's index, computed in the rewritten line;
                    // the line is swapped only when the callback returned non-empty bytes.
                    i = index;
                    byte[] newLine = lineAndIndex.getLine();
                    line = (newLine == null || newLine.length == 0) ? line : lineAndIndex.getLine();
                } else {
                    i += equalLen;
                }
            } else {
                i += width;
            }
        }
        // Byte offsets in the results refer to this UTF-8 encoding.
        return new String(line, StandardCharsets.UTF_8);
    }

    /**
     * 在log中以字段名对应的值，将其多个值放入集合中
     *
     * @param line              数据
     * @param cutterLen         容器起始符号位置
     * @param keyToken            key token
     * @param handlerMultipleValue 回调函数
     * @return 值
     */
    private <R> R handleMultiValue(byte[] line, int cutterLen, Token keyToken, IHandlerMultipleValue<R> handlerMultipleValue) {
        // Scanning starts just after the opening symbol at cutterLen with depth 1 and ends at
        // depth 0, at a newline, or at the line end.
        int multiLen = cutterLen + 1;
        int closeSymbol = 1;
        // 当前token的开始
        int valueStart = -1;
        List<Token> valueTokenList = new ArrayList<>();
        while (multiLen < line.length && closeSymbol != 0) {
            // 单行结束
            if (line[multiLen] == '\n') {
                break;
            }
            // Ignored bytes are skipped before any other check, so they neither start a value nor
            // change the depth; continue means they need their own increment.
            if (LogSanitizeUtils.MULTI_IGNORE_CUTTER.contains(line[multiLen])) {
                multiLen++;
                continue;
            } else if (LogSanitizeUtils.isMultiSymbol(line[multiLen])) {
                // A nested opening raises the depth; commas inside nested containers do not split,
                // so nested content stays in the enclosing value.
                closeSymbol++;
            } else if (LogSanitizeUtils.isMultiSymbolClose(line[multiLen])) {
                closeSymbol--;
                // Depth 0 means the outer container closed; the pending value ends at the byte
                // before this closing symbol.
                if (closeSymbol == 0) {
                    if (valueStart != -1) {
                        // 容器闭合，加入最后一个值
                        valueStart = addCloseValueToken(line, multiLen, valueStart, valueTokenList);
                    }
                }
            } else {
                // Leading spaces are not part of a value; the first other byte starts it.
                if (valueStart == -1 && !(' ' == line[multiLen])) {
                    // 开始一个新的token
                    valueStart = multiLen;
                }
                // 逗号分隔同一层级的多个值
                if (closeSymbol <= 1 && 44 == line[multiLen]) {
                    // A top-level comma ends the current value; addSimpleValueToken returns -1
                    // once it stored one, so the next non-space byte starts a new value.
                    int valueEnd = LogSanitizeUtils.getValueEnd(line, valueStart, multiLen);
                    // -1标示已切割
                    valueStart = addSimpleValueToken(line, valueTokenList, valueStart, valueEnd);
                }
            }
            // This still runs after the closing symbol at depth 0, so multiLen ends one past the
            // closer.
            multiLen++;
        }
        // For an unclosed container the pending value runs to where the scan stopped.
        if (closeSymbol != 0 && valueStart != -1) {
            int valueEnd = LogSanitizeUtils.getValueEnd(line, valueStart, multiLen);
            valueStart = addSimpleValueToken(line, valueTokenList, valueStart, valueEnd);
        }
        // multiLen is the resume point: one past the closing symbol, at the newline, or
        // line.length.
        return handlerMultipleValue.supply(line, keyToken, multiLen, valueTokenList);
    }

    /**
     * 容器闭合符号出现时，结束当前token查找
     *
     * @param line           数据
     * @param multiLen       闭合符号位置
     * @param valueStart     当前value起点
     * @param valueTokenList 当值集合
     * @return -1标识已加入当前值，否则为当前value起点
     */
    private int addCloseValueToken(byte[] line, int multiLen, int valueStart, List<Token> valueTokenList) {
        // The byte before the closer is the inclusive end candidate, kept from falling before
        // valueStart; getValueEnd refines it and the increment makes it exclusive.
        int valueEnd = Math.max(multiLen - 1, valueStart);
        valueEnd = LogSanitizeUtils.getValueEnd(line, valueStart, valueEnd);
        valueEnd++;
        return addSimpleValueToken(line, valueTokenList, valueStart, valueEnd);
    }

    /**
     * 添加一个新的值
     *
     * @param line           数据
     * @param valueTokenList 当值集合
     * @param valueStart     当前value起点
     * @param valueEnd       当前value终点
     * @return -1标识已加入当前值
     */
    private int addSimpleValueToken(byte[] line, List<Token> valueTokenList, int valueStart, int valueEnd) {
        // Empty spans are not stored and valueStart is returned unchanged so the pending start
        // survives; stored tokens hold UTF-8-decoded text and byte offsets [start, end).
        if (valueEnd > valueStart) {
            Token token = new Token(new String(line, valueStart, valueEnd - valueStart, StandardCharsets.UTF_8), new int[]{valueStart, valueEnd});
            valueTokenList.add(token);
            valueStart = -1;
        }
        return valueStart;
    }

    /**
     * The body is empty, so calling this on a log mask leaves dataIdentify untouched.
     */
    @Override
    public void identifyText(String input, String ruleName, int startIndex, DataIdentifyEntity dataIdentify) {
    }
}
