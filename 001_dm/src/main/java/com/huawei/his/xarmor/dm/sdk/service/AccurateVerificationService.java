/*
 * Refines each identified key entry by asking the precise strategy's text mask to find a value
 * inside the entry's clause. When none is found there, it searches again backward from the key,
 * starting at the previous entry's value or at the sentence start. Entries that still have no
 * value are dropped. Clause and sentence positions are cleared on every kept entry, and the list
 * is then passed on through processNext.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.sdk.common.IDataMask;
import com.huawei.his.xarmor.dm.sdk.common.mask.DataMaskFactory;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 精准匹配
 *
 */

public class AccurateVerificationService extends SensitiveDataHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AccurateVerificationService.class);

    @Override
    public IdentifyMaskEntity<DataIdentifyEntity, String> processData(
            SensitiveDataStrategy data, IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        // 准备全局精准策略相关配置
        IDataMask<TextIdentify, String> dataMask = DataMaskFactory.getTextInstance(
                data.getPrecisesStrategyId(), Constant.MAX_DATA_LENGTH);

        List<DataIdentifyEntity> deleteList = new ArrayList<>(16);

        // Indexed loop so the previous entry (i - 1) can be handed to the backward search. Removal
        // is deferred until after the loop so that indices stay stable while iterating.
        for (int i = 0; i < list.getIdentifyList().size(); i++) {
            DataIdentifyEntity dataIdentify = list.getIdentifyList().get(i);
            // Positions are "start,end" strings, and only the key's start is used as the offset.
            // For example, a key at "120,128" gives startIndex 120.
            String[] indexArr = dataIdentify.getKeyInfo().getPosition().split(",");
            String[] position = dataIdentify.getClausePosition().split(",");
            int startIndex = Integer.parseInt(indexArr[0]);

            // The clause position slices the full text. For example, a clause at "100,160" passes
            // characters 100 to 159 to the mask.
            dataMask.identifyText(
                    data.getText().substring(Integer.parseInt(position[0]), Integer.parseInt(position[1])),
                    dataIdentify.getRuleName(), startIndex, dataIdentify);

            // 如果前面没找到value，那么往前找value
            forwardDataIdentify(
                    dataMask, data, deleteList, i == 0 ? null : list.getIdentifyList().get(i - 1), dataIdentify);

            // Cleared only after forwardDataIdentify, because that method still reads the sentence
            // index.
            dataIdentify.setClausePosition(null);
            dataIdentify.setSentenceIndex(null);
        }

        // 去除keyinfo而valueinfo为空的dataidentify
        list.getIdentifyList().removeAll(deleteList);

        return processNext(data, list);
    }

    private void forwardDataIdentify(IDataMask<TextIdentify, String> dataMask, SensitiveDataStrategy data,
                                     List<DataIdentifyEntity> deleteList,
                                     DataIdentifyEntity preDataIdentify, DataIdentifyEntity curDataIdentify) {
        // A value was already found in the clause, so the hit is counted and the entry is kept
        // without a backward search.
        if (curDataIdentify.getValueInfo() != null) {
            // 打印指标统计日志
            DMStatisticService.assembleData(data.getSensitiveData(), curDataIdentify.getRuleName(), "1");
            return;
        }
        try {
            int startIndex = curDataIdentify.getSentenceIndex();
            // The search window starts at the later of the sentence start and the previous entry's
            // value start. For example, with sentence 50, previous value "70,80" and key "95,100",
            // the text searched is [70, 95).
            if (preDataIdentify != null && preDataIdentify.getValueInfo() != null) {
                String[] indexArr = preDataIdentify.getValueInfo().getPosition().split(",");
                startIndex = Math.max(Integer.parseInt(indexArr[0]), curDataIdentify.getSentenceIndex());
            }
            String[] indexArr = curDataIdentify.getKeyInfo().getPosition().split(",");
            int endIndex = Integer.parseInt(indexArr[0]);
            // If the previous value begins after this key, the window would be inverted, so it
            // falls back to the sentence start.
            if (startIndex > endIndex) {
                startIndex = curDataIdentify.getSentenceIndex();
            }
            dataMask.identifyText(
                    data.getText().substring(startIndex, endIndex),
                    curDataIdentify.getRuleName(), startIndex, curDataIdentify);
        } catch (Exception exception) {
            // Parse or substring failures are only logged. The entry then still has no value and
            // is queued for deletion below.
            LOGGER.error("forwardDataIdentify error");
        }

        if (curDataIdentify.getValueInfo() == null) {
            deleteList.add(curDataIdentify);
        } else {
            // 打印指标统计日志
            DMStatisticService.assembleData(data.getSensitiveData(), curDataIdentify.getRuleName(), "1");
        }
    }
}
