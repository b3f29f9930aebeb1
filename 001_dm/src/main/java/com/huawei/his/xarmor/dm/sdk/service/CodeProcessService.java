/*
 * Splits the strategy text into lines and turns them through a line parser chosen by the string
 * type. It stores the parsed lines on the strategy data as InputData records with consecutive
 * start and end offsets, then passes the list on unchanged through processNext.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.InputData;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;
import com.huawei.his.xarmor.dm.sdk.enums.LineParserEnum;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 代码处理类
 *
 */
public class CodeProcessService extends SensitiveDataHandler {
    @Override
    public IdentifyMaskEntity<DataIdentifyEntity, String> processData(
            SensitiveDataStrategy data, IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        data.setData(processLines(data.getText(), data.getStringType()));
        return processNext(data, list);
    }

    private LinkedList<InputData> processLines(String content, String stringType) {
        LinkedList<InputData> dataList = new LinkedList<>();
        parseLines(stringType, content, dataList);
        return dataList;
    }

    private void parseLines(String stringType, String content, LinkedList<InputData> dataList) {
        // Splitting drops the newline characters, so the offsets count only line text. For
        // example, "ab\ncde" becomes [0,2) and [2,5) if the parser returns the lines unchanged.
        String[] contentArr = content.split("\n");
        // The parser is looked up by the upper-cased string type, using Locale.ROOT so the result
        // does not depend on the default locale.
        LineParser lineParser = LineParserEnum.INSTANCE.getLineParser(stringType.toUpperCase(Locale.ROOT));
        List<String> parsedLines = lineParser.parseLines(Arrays.asList(contentArr));
        // The offsets follow the parsed lines, not the raw ones, so they match the raw text only
        // where the parser keeps line lengths.
        int endIndex = 0;
        for (String parsedLine : parsedLines) {
            dataList.add(InputData.builder().startIndex(endIndex)
                    .endIndex(endIndex + parsedLine.length()).text(parsedLine).build());
            endIndex += parsedLine.length();
        }
    }
}
