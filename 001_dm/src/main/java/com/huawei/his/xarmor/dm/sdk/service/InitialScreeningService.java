/*
 * Handler step that scans each input fragment for strategy keywords with the cached trie. For each
 * keyword hit it records a key-only result with absolute offsets, then passes the data and the
 * list on through processNext. toUpperSameLength is also used by HighEntropySearchTask, so both
 * searches get offsets that match the original text.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.hankcs.hanlp.algorithm.ahocorasick.trie.Emit;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.InputData;
import com.huawei.his.xarmor.dm.sdk.entity.PositionEntity;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;
import com.huawei.his.xarmor.dm.sdk.util.TrieCacheUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class InitialScreeningService extends SensitiveDataHandler {

    @Override
    public IdentifyMaskEntity<DataIdentifyEntity, String> processData(SensitiveDataStrategy data,
        IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        for (InputData inputData : data.getData()) {
            // The fragment is cut from the full text with an exclusive end index. Every trie
            // offset is therefore relative to the fragment and gets shifted by its start below.
            String text = data.getText().substring(inputData.getStartIndex(), inputData.getEndIndex());
            Collection<Emit> emitList = TrieCacheUtils.getTrie(data.getIdentifyStrategyId())
                .parseText(toUpperSameLength(text));
            List<DataIdentifyEntity> identifyList = new ArrayList<>();
            for (Emit emit : emitList) {
                String ruleName = TrieCacheUtils.getMap(data.getIdentifyStrategyId()).get(emit.getKeyword());
                DataIdentifyEntity dataIdentify = new DataIdentifyEntity();
                dataIdentify.setRuleName(ruleName);
                // The emit end is inclusive, so the value substring uses end + 1. For example,
                // fragment start 50 and a hit at 3..7 give position "53,57" and a 5-character
                // value.
                PositionEntity positionEntity = PositionEntity.builder().
                    position(
                        inputData.getStartIndex() + emit.getStart() + "," + (inputData.getStartIndex() + emit.getEnd()))
                    .value(data.getText()
                        .substring(inputData.getStartIndex() + emit.getStart(),
                            inputData.getStartIndex() + emit.getEnd() + 1))
                    .build();
                dataIdentify.setKeyInfo(positionEntity);
                // The clause runs from the keyword start to the fragment end, for example
                // "53,120".
                dataIdentify.setClausePosition(
                    inputData.getStartIndex() + emit.getStart() + "," + inputData.getEndIndex());
                dataIdentify.setSentenceIndex(inputData.getStartIndex());
                identifyList.add(dataIdentify);
            }
            list.getIdentifyList().addAll(identifyList);
        }
        return processNext(data, list);
    }

    /**
     * Upper-casing a whole string can change its length; for example, "ß" becomes "SS", which
     * would shift every later trie offset. In that case each char is upper-cased on its own with
     * Character.toUpperCase, which keeps the length.
     */
    public static String toUpperSameLength(String text) {
        String upper = text.toUpperCase(Locale.ROOT);
        if (upper.length() == text.length()) {
            return upper;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toUpperCase(chars[i]);
        }
        return new String(chars);
    }

}
