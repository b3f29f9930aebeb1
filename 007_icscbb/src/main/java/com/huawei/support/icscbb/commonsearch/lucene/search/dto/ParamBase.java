/*
 * Holds the parameters of one search: language, index path, cache pool size and expiry, paging,
 * type and the fields to search. Lombok generates the other accessors; the search-field accessors
 * are written by hand.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 参数基类.
 */
@Getter
@Setter
@NoArgsConstructor
public class ParamBase {
    // lang
    String lang;

    // 索引所在的具体路径
    String docPath;

    // 查询缓存池的大小
    int poolSize = 20;

    // 查询缓存过期时间
    int expireTime = 30;

    // 当前页码
    int pageIndex;

    // 当前页的条数
    int pageSize;

    int firstPageSize;

    // 某一类型的查询
    String type;

    List<SearchField> searchFields = new ArrayList<>();

    /**
     * Returns a new list holding only the fields whose isUsed flag is set. getAllSearchFields
     * returns the backing list itself, unused fields included.
     */
    public List<SearchField> getSearchFields() {
        List<SearchField> searchFieldList = new ArrayList<>();
        searchFields.forEach(searchField -> {
            if (searchField.isUsed) {
                searchFieldList.add(searchField);
            }
        });

        return searchFieldList;
    }

    public void setSearchFields(List<SearchField> searchFields) {
        this.searchFields = searchFields;
    }

    public List<SearchField> getAllSearchFields() {
        return searchFields;
    }

    public void addSearchField(SearchField searchField) {
        if (searchField != null) {
            this.searchFields.add(searchField);
        }
    }
}
