/*
 * Splits the text into segments at "\r", "\n" and any characters configured under the identify
 * separator setting. Each segment records its start and exclusive end in the original text; the
 * list is stored on the strategy object and then passed to the next handler.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.InputData;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;

import java.util.LinkedList;

/**
 * 预处理：把文本按换行（以及 dm.sdk.identify.separator.symbol 配置的分隔字符）切成若干段，
 * 每段记录它在原文中的起止位置，后续处理者按段识别
 */
public class PreProcessService extends SensitiveDataHandler {

    @Override
    public IdentifyMaskEntity<DataIdentifyEntity, String> processData(SensitiveDataStrategy data,
            IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        data.setData(split(data.getText()));
        return processNext(data, list);
    }

    private LinkedList<InputData> split(String text) {
        String separators = "\r\n" + CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_IDENTIFY_SEPARATOR_SYMBOL, "");
        LinkedList<InputData> dataList = new LinkedList<>();
        int start = 0;
        // Looping up to i == length flushes the last segment, and empty runs between adjacent
        // separators are skipped. For example, "ab\r\ncd" gives "ab" at 0..2 and "cd" at 4..6.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || separators.indexOf(text.charAt(i)) >= 0) {
                if (i > start) {
                    dataList.add(InputData.builder().startIndex(start).endIndex(i)
                            .text(text.substring(start, i)).build());
                }
                start = i + 1;
            }
        }
        return dataList;
    }
}
