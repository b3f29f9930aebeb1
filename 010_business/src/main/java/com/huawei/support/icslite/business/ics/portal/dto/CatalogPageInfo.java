/*
 * Carries one page of catalog results: a zero-based half-open window of catalog positions to show,
 * running totals of matching catalogs and entries, and the rendered HTML.
 */
package com.huawei.support.icslite.business.ics.portal.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 目录分页信息
 */
@Getter
@Setter
@NoArgsConstructor
public class CatalogPageInfo {

    private static final int DEFAULT_PAGEINDEX = 1;

    private static final int DEFAULT_PAGESIZE = 10;

    private static final int MAX_PAGESIZE = 10000;

    /**
     * 起始下标
     */
    private int start;

    /**
     * 结束下标
     */
    private int end;

    /**
     * 一级目录总数
     */
    private int totalCatalogNum;

    /**
     * 分页内容结果数
     */
    private int totalPidsNum;

    /**
     * 转换后的htmls片段
     */
    private String htmlPieces;

    /**
     * A page index or size of zero or less falls back to page 1 or size 10, and size is capped at
     * 10000; for page 3 and size 10, start is 20 and end is 30. Overflow in the window arithmetic
     * throws ArithmeticException instead of wrapping.
     */
    public CatalogPageInfo(final int pageIndex, final int pageSize) {
        int index = pageIndex <= 0 ? DEFAULT_PAGEINDEX : pageIndex;
        int size = pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize;
        size = Math.min(size, MAX_PAGESIZE);
        start = Math.multiplyExact(index - 1, size);
        end = Math.addExact(start, size);
        htmlPieces = "";
    }

    /**
     * 一级目录总数增加
     *
     * @param catalogNum 目录数量
     */
    public void addTotalCatalogNum(final int catalogNum) {
        this.totalCatalogNum += catalogNum;
    }

    /**
     * 一级目录下分页内容数量增加
     *
     * @param pidsNum 条目数量
     */
    public void addTotalPidsNum(final int pidsNum) {
        this.totalPidsNum += pidsNum;
    }
}
