/*
 * Builds a SearchResultDto holding paging data: initSearchResult gets the page count from
 * countTotalPage and wraps it, with the given total, page index and page size, in a PageInfoDto.
 */
package com.huawei.support.icslite.business.search.util;

import com.huawei.support.icslite.business.search.dto.PageInfoDto;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;

/**
 * 搜索公共方法
 *
 */
public class SearchUtils {
    private static final int DEFAULT_PAGE_SIZE = 15;

    private SearchUtils() {}
    /**
     * 初始化搜索成功分页DTO
     *
     * @param total 总数
     * @param pageIndex 当前页
     * @param pageSize 单页数据量
     * @param <E> 数据实例类
     * @return 搜索结果
     */
    public static <E> SearchResultDto<E> initSearchResult(int total, int pageIndex,
                                                               int pageSize) {
        PageInfoDto hdxPageInfo = new PageInfoDto(
                total,
                countTotalPage(total, pageSize),
                pageIndex,
                pageSize);
        return new SearchResultDto<>(hdxPageInfo);
    }

    private static int countTotalPage(int total, int pageSize) {
        int effectivePageSize = pageSize;
        // Falls back to 15 when the page size is 0, which avoids a division by zero below.
        if (effectivePageSize == 0) {
            effectivePageSize = DEFAULT_PAGE_SIZE;
        }
        int totalPage = total / effectivePageSize;
        // Rounds up a partial last page: total 31 with size 15 gives 2 plus a remainder of 1, so 3
        // pages; total 0 gives 0.
        return total % effectivePageSize == 0 ? totalPage : totalPage + 1;
    }
}
