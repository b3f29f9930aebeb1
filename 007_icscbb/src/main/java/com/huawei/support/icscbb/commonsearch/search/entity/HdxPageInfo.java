/*
 * Holds the paging figures of a search result: total hits, page count, current page index and page
 * size.
 */
package com.huawei.support.icscbb.commonsearch.search.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 分页信息
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class HdxPageInfo {
    private int total;

    private int totalPage;

    private int pageIndex;

    private int pageSize;
}
