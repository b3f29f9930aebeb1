/*
 * Finds candidate secret values in each input fragment and adds them to the shared result list.
 * process picks a LineParser by the strategy's string type, rebuilds each fragment through
 * DataLineEntity, runs the parser's matcher, and filters each captured group with validateContent.
 * Each value that survives becomes a ValuePosition holding absolute offsets, its Shannon entropy
 * and an optional line range. processKeyWord then searches the fragment for strategy keywords with
 * the cached trie. It records one result per keyword that passes ShannonEntropyUtils.validate, or
 * a single "highEntropy" result when no keyword is found and the entropy is at least 4.5.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.hankcs.hanlp.algorithm.ahocorasick.trie.Emit;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.DataLineEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.InputData;
import com.huawei.his.xarmor.dm.sdk.entity.PositionEntity;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.ValuePositionEntity;
import com.huawei.his.xarmor.dm.sdk.enums.DataOperateTypeEnum;
import com.huawei.his.xarmor.dm.sdk.enums.LineParserEnum;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkException;
import com.huawei.his.xarmor.dm.sdk.util.ShannonEntropyUtils;
import com.huawei.his.xarmor.dm.sdk.util.TrieCacheUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighEntropySearchTask extends AbstractProcessingTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(HighEntropySearchTask.class);

    /**
     * The whole value must be at least 8 characters, all ASCII letters, digits or the listed
     * punctuation; a space, a non-ASCII letter or any other character makes the match fail.
     */
    private static final Pattern VALID_CONTENT_PATTERN
        = Pattern.compile("^[a-zA-Z0-9!@#$%^&*()_+\\[\\]\\-~='\"\\$\\${};:\\\\|,.<>/?]{8,}$");

    public HighEntropySearchTask(String id, SensitiveDataStrategy data,
        IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        super(id, data, list);
    }

    @Override
    void process() throws DmSdkException {
        LOGGER.info("Start searching and filtering out high entropy strings.");
        // The string type is upper-cased with Locale.ROOT so the parser lookup gives the same key
        // whatever the JVM default locale is.
        LineParser lineParser = LineParserEnum.INSTANCE.getLineParser(data.getStringType().toUpperCase(Locale.ROOT));
        // A single instance is reused for every fragment, so reset must run before each
        // buildFromText to keep one fragment's state out of the next.
        DataLineEntity dataLineEntity = new DataLineEntity();
        for (InputData inputData : data.getData()) {
            dataLineEntity.reset();
            String text = inputData.getText();
            if (StringUtils.isBlank(text)) {
                continue;
            }
            dataLineEntity.buildFromText(text);
            // The matcher and the keyword search both run on the rebuilt text returned by the
            // entity, not on the raw input text.
            text = dataLineEntity.getText();

            Matcher matcher = lineParser.parseValue(text);
            while (matcher.find()) {
                // Each non-blank capture group from 1 to getMatcherSize is checked separately. The
                // offsets always come from the whole match, so every group of one match gets the
                // same positions.
                for (int i = 1; i <= lineParser.getMatcherSize(); i++) {
                    String matched = matcher.group(i);
                    if (StringUtils.isBlank(matched)) {
                        continue;
                    }
                    // Spaces are removed before validation and entropy, so "ab cd ef gh" is tested
                    // as "abcdefgh", which meets the 8-character minimum.
                    matched = matched.replaceAll(" ", "");
                    if (validateContent(matched)) {
                        // Worked example: fragment start 100, match start 5, match end 20 gives
                        // startIndex 106 and endIndex 120. sentenceStartIndex and sentenceEndIndex
                        // keep the fragment bounds so keyword offsets can be made absolute later.
                        ValuePosition valuePosition = ValuePosition.builder()
                            .startIndex(inputData.getStartIndex() + matcher.start() + 1)
                            .endIndex(inputData.getStartIndex() + matcher.end())
                            .sentenceStartIndex(inputData.getStartIndex())
                            .sentenceEndIndex(inputData.getEndIndex())
                            .shannonValue(ShannonEntropyUtils.stringShannonEntropy(matched))
                            .text(matched)
                            .build();
                        assembleLinePosition(dataLineEntity.getStartLine(), dataLineEntity.getEndLine(), valuePosition);
                        processKeyWord(data, valuePosition, list, text);
                    }
                }
            }
        }
    }

    /**
     * Stores the range as "start,end", for example "3,5". If either line is -1, linePosition stays
     * null because the builder never set it.
     */
    private void assembleLinePosition(int startLine, int endLine, ValuePosition valuePosition) {
        if (startLine == -1 || endLine == -1) {
            return;
        }
        valuePosition.setLinePosition(startLine + "," + endLine);
    }

    /**
     * The trie runs on same-length upper-cased text so keyword offsets still line up with the
     * original. If any keyword is found, the per-keyword path runs whatever the entropy. With no
     * keyword and entropy 3.2, assembleNewValue loops over an empty collection and records
     * nothing. With no keyword and entropy 4.8, one "highEntropy" result is recorded.
     */
    private void processKeyWord(SensitiveDataStrategy data, ValuePosition valuePosition,
        IdentifyMaskEntity<DataIdentifyEntity, String> list, String text) {
        Collection<Emit> emitList = TrieCacheUtils.getTrie(data.getIdentifyStrategyId())
            .parseText(InitialScreeningService.toUpperSameLength(text));
        boolean flag = !emitList.isEmpty();
        if (flag || valuePosition.getShannonValue() < 4.5) {
            assembleNewValue(data, valuePosition, list, emitList);
        } else {
            assembleValue(data, valuePosition, list, text);
        }
    }

    /**
     * Each keyword hit is mapped to its rule name through the strategy's cached map. A password
     * rule is first validated with the flag set to true. If that check fails, it falls through to
     * the same check with false, as every other rule does. Matches are collected locally and added
     * to the shared list in one step.
     */
    private void assembleNewValue(SensitiveDataStrategy data, ValuePosition valuePosition,
        IdentifyMaskEntity<DataIdentifyEntity, String> list, Collection<Emit> emitList) {
        List<DataIdentifyEntity> identifyList = new ArrayList<>();

        for (Emit emit : emitList) {
            DataIdentifyEntity dataIdentify = new DataIdentifyEntity();
            String ruleName = TrieCacheUtils.getMap(data.getIdentifyStrategyId()).get(emit.getKeyword());
            if (ruleName.equalsIgnoreCase(Constant.DM_PASSWORD) && ShannonEntropyUtils.validate(valuePosition.getText(),
                valuePosition.getShannonValue(), true)) {
                setKeyAndValue(dataIdentify, ruleName, emit, valuePosition, identifyList);
            } else if (ShannonEntropyUtils.validate(valuePosition.getText(), valuePosition.getShannonValue(), false)) {
                setKeyAndValue(dataIdentify, ruleName, emit, valuePosition, identifyList);
            }
        }
        list.getIdentifyList().addAll(identifyList);
    }

    /**
     * The key position is the keyword offset shifted by the fragment start. For example, fragment
     * start 100 and a keyword at 2..9 give "102,109". The value position is the matched value's
     * absolute range.
     */
    private void setKeyAndValue(DataIdentifyEntity dataIdentify, String ruleName, Emit emit,
        ValuePosition valuePosition, List<DataIdentifyEntity> identifyList) {
        dataIdentify.setRuleName(ruleName);
        PositionEntity keyEntity = PositionEntity.builder()
            .position(
                valuePosition.getSentenceStartIndex() + emit.getStart() + "," + (valuePosition.getSentenceStartIndex()
                    + emit.getEnd()))
            .value(emit.getKeyword())
            .build();
        dataIdentify.setKeyInfo(keyEntity);
        ValuePositionEntity valueEntity = ValuePositionEntity.builder()
            .position(valuePosition.getStartIndex() + "," + valuePosition.getEndIndex())
            .value(valuePosition.getText())
            .opType(DataOperateTypeEnum.DATA_OP_TYPE_CODE.getDataOpType())
            .linePosition(valuePosition.getLinePosition())
            .shannonValue(valuePosition.getShannonValue())
            .build();
        // One statistics entry with count "1" is recorded for each result added through this path.
        DMStatisticService.assembleData(null, ruleName, "1");
        dataIdentify.setValueInfo(valueEntity);
        identifyList.add(dataIdentify);
    }

    /**
     * No keyword exists here, so both the key and the value point at the matched value itself.
     * Unlike setKeyAndValue, no statistics entry is recorded.
     */
    private void assembleValue(SensitiveDataStrategy data, ValuePosition valuePosition,
        IdentifyMaskEntity<DataIdentifyEntity, String> list, String text) {
        List<DataIdentifyEntity> identifyList = new ArrayList<>();
        DataIdentifyEntity dataIdentify = new DataIdentifyEntity();
        dataIdentify.setRuleName("highEntropy");
        PositionEntity keyEntity = PositionEntity.builder()
            .position(valuePosition.getStartIndex() + "," + valuePosition.getEndIndex())
            .value(valuePosition.getText())
            .build();
        dataIdentify.setKeyInfo(keyEntity);
        ValuePositionEntity valueEntity = ValuePositionEntity.builder()
            .position(valuePosition.getStartIndex() + "," + valuePosition.getEndIndex())
            .value(valuePosition.getText())
            .opType(DataOperateTypeEnum.DATA_OP_TYPE_CODE.getDataOpType())
            .linePosition(valuePosition.getLinePosition())
            .shannonValue(valuePosition.getShannonValue())
            .build();
        dataIdentify.setValueInfo(valueEntity);
        identifyList.add(dataIdentify);
        list.getIdentifyList().addAll(identifyList);
    }

    /**
     * The value is rejected if it is null, shorter than 8 characters, ends with ".com" or starts
     * with "http". Any leading spaces are then skipped before the pattern check.
     */
    private boolean validateContent(String content) {

        if (content == null || content.length() < 8 || content.endsWith(".com") || content.startsWith("http")) {
            return false;
        }

        int startIndex = 0;
        for (; startIndex < content.length() && content.charAt(startIndex) == ' '; startIndex++) {
        }

        // If the content is all spaces, startIndex equals the length and the substring is skipped.
        // The pattern then fails because a space is not an allowed character.
        if (startIndex != 0 && startIndex < content.length()) {
            content = content.substring(startIndex);
        }

        return VALID_CONTENT_PATTERN.matcher(content).matches();
    }

    /**
     * Holds one candidate value: its absolute start and end offsets, the enclosing fragment
     * bounds, the text, its entropy, and an optional "start,end" line range that is set after
     * build.
     */
    static class ValuePosition {
        int startIndex;
        int endIndex;
        int sentenceStartIndex;
        int sentenceEndIndex;
        String text;
        double shannonValue;
        String linePosition;

        ValuePosition(int startIndex, int endIndex, int sentenceStartIndex, int sentenceEndIndex, String text,
            double shannonValue, String linePosition) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.sentenceStartIndex = sentenceStartIndex;
            this.sentenceEndIndex = sentenceEndIndex;
            this.text = text;
            this.shannonValue = shannonValue;
            this.linePosition = linePosition;
        }

        public static ValuePositionBuilder builder() {
            return new ValuePositionBuilder();
        }

        public int getStartIndex() {
            return this.startIndex;
        }

        public int getEndIndex() {
            return this.endIndex;
        }

        public int getSentenceStartIndex() {
            return this.sentenceStartIndex;
        }

        public int getSentenceEndIndex() {
            return this.sentenceEndIndex;
        }

        public String getText() {
            return this.text;
        }

        public double getShannonValue() {
            return this.shannonValue;
        }

        public String getLinePosition() {
            return this.linePosition;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        public void setSentenceStartIndex(int sentenceStartIndex) {
            this.sentenceStartIndex = sentenceStartIndex;
        }

        public void setSentenceEndIndex(int sentenceEndIndex) {
            this.sentenceEndIndex = sentenceEndIndex;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setShannonValue(double shannonValue) {
            this.shannonValue = shannonValue;
        }

        public void setLinePosition(String linePosition) {
            this.linePosition = linePosition;
        }

        /**
         * Fields that are never set keep their defaults, 0 or null, and build passes them
         * unchanged to the constructor.
         */
        public static class ValuePositionBuilder {
            private int startIndex;
            private int endIndex;
            private int sentenceStartIndex;
            private int sentenceEndIndex;
            private String text;
            private double shannonValue;
            private String linePosition;

            ValuePositionBuilder() {
            }

            public ValuePositionBuilder startIndex(int startIndex) {
                this.startIndex = startIndex;
                return this;
            }

            public ValuePositionBuilder endIndex(int endIndex) {
                this.endIndex = endIndex;
                return this;
            }

            public ValuePositionBuilder sentenceStartIndex(int sentenceStartIndex) {
                this.sentenceStartIndex = sentenceStartIndex;
                return this;
            }

            public ValuePositionBuilder sentenceEndIndex(int sentenceEndIndex) {
                this.sentenceEndIndex = sentenceEndIndex;
                return this;
            }

            public ValuePositionBuilder text(String text) {
                this.text = text;
                return this;
            }

            public ValuePositionBuilder shannonValue(double shannonValue) {
                this.shannonValue = shannonValue;
                return this;
            }

            public ValuePositionBuilder linePosition(String linePosition) {
                this.linePosition = linePosition;
                return this;
            }

            public ValuePosition build() {
                return new ValuePosition(this.startIndex, this.endIndex, this.sentenceStartIndex,
                    this.sentenceEndIndex, this.text, this.shannonValue, this.linePosition);
            }

            @Override
            public String toString() {
                return "HighEntropySearchTask.ValuePosition.ValuePositionBuilder(startIndex=" + this.startIndex
                    + ", endIndex=" + this.endIndex + ", sentenceStartIndex=" + this.sentenceStartIndex
                    + ", sentenceEndIndex=" + this.sentenceEndIndex + ", text=" + this.text + ", shannonValue="
                    + this.shannonValue + ", linePosition=" + this.linePosition + ")";
            }
        }
    }
}
