/*
 * Runs the keyword stage of the sensitive-data handler chain. Each input slice of the request text
 * is matched against the keyword trie cached for the strategy id. Each hit becomes an identify
 * entry whose positions are absolute offsets into the whole text. The entries are appended to the
 * shared result list before control passes to the next handler.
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

public class TextInitialService extends SensitiveDataHandler {
    /**
     * 服务处理入口
     *
     * @param data 待识别的参数
     * @param list    已识别的列表
     * @return 处理结果
     */

    @Override
    public IdentifyMaskEntity<DataIdentifyEntity, String> processData(SensitiveDataStrategy data, IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        // Each InputData marks a half-open range [startIndex, endIndex) of the full text, and
        // every hit inside it is shifted by startIndex.
        for (InputData inputData : data.getData()) {
            String text = data.getText().substring(inputData.getStartIndex(), inputData.getEndIndex());
            // Matching runs on the converted copy, but its offsets are applied to the original
            // text, so the conversion must keep every character at its position.
            Collection<Emit> emitList = TrieCacheUtils.getTrie(data.getIdentifyStrategyId()).parseText(InitialScreeningService.toUpperSameLength(text));
            List<DataIdentifyEntity> identifyList = new ArrayList<>();
            for (Emit emit: emitList) {
                // The rule name is looked up by the matched keyword in the strategy's
                // keyword-to-rule map.
                String ruleName = TrieCacheUtils.getMap(data.getIdentifyStrategyId()).get(emit.getKeyword());
                DataIdentifyEntity dataIdentify = new DataIdentifyEntity();
                dataIdentify.setRuleName(ruleName);
                // Emit end is inclusive, hence the +1 on the substring. With startIndex 10 and an
                // emit of 2..4, the position is "12,14" and the value is text.substring(12, 15).
                PositionEntity positionEntity = PositionEntity.builder().position( (inputData.getStartIndex() + emit.getStart()) + "," + (inputData.getStartIndex() + emit.getEnd())) .value(data.getText().substring(inputData.getStartIndex() + emit.getStart(), inputData.getStartIndex() + emit.getEnd() + 1)).build();
                dataIdentify.setKeyInfo(positionEntity);
                //整个字符串的result
                dataIdentify.setClausePosition((inputData.getStartIndex() + emit.getStart()) + "," + inputData.getEndIndex());
                //统计单次请求输入文本中的索引位置
                dataIdentify.setSentenceIndex(inputData.getStartIndex());
                // The entry keeps the whole slice text, not just the matched keyword.
                dataIdentify.setText(text);
                identifyList.add(dataIdentify);
            }
            list.getIdentifyList().addAll(identifyList);
        }

        // The same strategy and the accumulated list go to the next handler, and its result is
        // returned.
        return processNext(data, list);
    }
}
