package com.huawei.support.icscbb.commonsearch.index.parser.msexcel;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * Excel解析监听器
 *
 */
public class ExcelListener extends AnalysisEventListener<Map<Integer, String>> {
    /**
     * Excel内容列表
     */
    @Getter
    private final List<String> contentList = new ArrayList<>();

    /**
     * 处理body行
     *
     * @param map     数据列
     * @param context 分析内容
     */
    @Override
    public void invoke(Map<Integer, String> map, AnalysisContext context) {
        handleBodyRow(map);
    }

    /**
     * 处理body行
     *
     * @param map 数据列
     */
    private void handleBodyRow(Map<Integer, String> map) {
        buildContent(map);
    }

    /**
     * 处理header行
     *
     * @param headMap 头表格
     * @param context 分析内容
     */
    @Override
    public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
        buildContent(headMap);
    }

    /**
     * 构建解析的内容
     *
     * @param map 数据单元格
     */
    public void buildContent(Map<Integer, String> map) {
        contentList.addAll(map.values().stream().filter(StringUtils::isNotBlank).collect(Collectors.toList()));
    }

    /**
     * 分析完毕
     *
     * @param context 分析内容
     */
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
    }
}
