/*
 * Query parameters for searching indexed documents by one field, with a given text and language
 * plus optional extra conditions.
 */
package com.huawei.support.icscbb.commonsearch.index.entity;

import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryCondition;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 按一个字段查询已建索引文档的参数
 */
@Getter
@Setter
public class HwIcsQueryDto extends ParamBase {
    private String searchText;

    /**
     * Starts as an empty list, never null, so conditions can be added directly.
     */
    private List<QueryCondition> extraConditions = new ArrayList<>();

    /**
     * Language and field are set through ParamBase's setters.
     */
    public HwIcsQueryDto(String searchText, String lang, SearchField searchField) {
        this.searchText = searchText;
        setLang(lang);
        addSearchField(searchField);
    }
}
