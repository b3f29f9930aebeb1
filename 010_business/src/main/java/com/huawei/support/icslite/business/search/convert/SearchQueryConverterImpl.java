/*
 * Copies a filter query into the search library's query type field by field, returning null for
 * null input.
 */
package com.huawei.support.icslite.business.search.convert;

import com.huawei.support.icslite.business.search.dto.HdxSearchQuery;
import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索筛选器查询类
 *
 */
public class SearchQueryConverterImpl implements SearchQueryConverter {
    @Override
    public HdxSearchQuery domainToHdxSearchQuery(SearchFilterQuery searchFilterQuery) {
        if ( searchFilterQuery == null ) {
            return null;
        }

        HdxSearchQuery hdxSearchQuery = new HdxSearchQuery();

        hdxSearchQuery.setKeyword( searchFilterQuery.getKeyword() );
        hdxSearchQuery.setFilter( searchFilterQuery.getFilter() );
        // The doc range list is copied into a new ArrayList, so later changes to either list do
        // not affect the other. A null list is never set, which leaves the target's own default.
        List<String> list = searchFilterQuery.getDocRangeList();
        if ( list != null ) {
            hdxSearchQuery.setDocRangeList( new ArrayList<String>( list ) );
        }
        hdxSearchQuery.setType( searchFilterQuery.getType() );
        hdxSearchQuery.setDocid( searchFilterQuery.getDocid() );
        hdxSearchQuery.setNaviids( searchFilterQuery.getNaviids() );

        return hdxSearchQuery;
    }
}
