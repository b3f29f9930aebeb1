/*
 * Paging of a search result; the all-arguments constructor takes total, totalPage, pageIndex and
 * pageSize in that order.
 */
package com.huawei.support.icslite.business.search.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 搜索结果分页信息
 *
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class PageInfoDto {
    private int total;

    private int totalPage;

    private int pageIndex;

    private int pageSize;
}
