/*
 * Reads only the header of a sheet: collects the non-blank header names into headList and stores
 * the sheet's approximate total row count, ignoring every data row. Callers read both through the
 * Lombok getters once the read finishes.
 */
package com.huawei.support.icslite.business.docnote.excel;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * excel表头校验监听器
 *
 */
public class ExcelHeadListener extends AnalysisEventListener<Map<Integer, String>> {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(ExcelHeadListener.class);

    @Getter
    private final List<String> headList = new ArrayList<>();

    @Getter
    private Integer importRowNums = 0;

    @Override
    public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
        // Names keep the map's iteration order and blank cells are dropped, so headList can be
        // shorter than the column count; several head rows append one after another.
        headList.addAll(headMap.values().stream()
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.toList()));

        // This is easyExcel's approximate total, read when the header arrives, not a count of rows
        // actually parsed.
        importRowNums = context.readSheetHolder().getApproximateTotalRowNumber();
    }

    @Override
    public void invoke(Map<Integer, String> data, AnalysisContext context) {
        // no op
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        CodeCCUtils.INSTANCE.infoLog(log, "Finish excel head check,excel head is {0}", headList);
    }
}
