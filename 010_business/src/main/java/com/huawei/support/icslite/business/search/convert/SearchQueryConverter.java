package com.huawei.support.icslite.business.search.convert;

import com.huawei.support.icslite.business.search.dto.HdxSearchQuery;
import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * 搜索筛选器查询接口
 *
 */
@Mapper
public interface SearchQueryConverter {
    /**全文检索筛选*/
    SearchQueryConverter INSTANCE = Mappers.getMapper(SearchQueryConverter.class);

    /**
     * 领域到hdx
     *
     * @param searchFilterQuery 搜索筛选查询对象
     * @return {@link HdxSearchQuery} hdx搜索筛选查询对象
     */
    HdxSearchQuery domainToHdxSearchQuery(SearchFilterQuery searchFilterQuery);
}
