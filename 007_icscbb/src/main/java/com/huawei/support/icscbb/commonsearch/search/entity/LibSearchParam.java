/*
 * Search parameters for a library search: the search text, how many highlight fragments to keep,
 * and extra query conditions. Conditions are added one at a time or built from a map of metadata
 * values.
 */
package com.huawei.support.icscbb.commonsearch.search.entity;

import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

/**
 * 封装 知识库查询 的参数对象
 */
public class LibSearchParam extends ParamBase {
    /**
     * Default fragment count used by the no-argument constructor.
     */
    private static final int SUMMARY_SHOW_NUM = 3;

    private String searchText;

    private int maxNumFragments;

    /**
     * Starts empty; setExtraConditions replaces the list object, and the getter returns the live
     * list.
     */
    private List<QueryCondition> extraConditions = new ArrayList<QueryCondition>();

    public LibSearchParam() {
        this.maxNumFragments = SUMMARY_SHOW_NUM;
    }

    /**
     * Any int is accepted as is, including 0 or negatives.
     */
    public LibSearchParam(int maxNumFragmentsRequired) {
        this.maxNumFragments = maxNumFragmentsRequired;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public int getMaxNumFragments() {
        return maxNumFragments;
    }

    public void setMaxNumFragments(int maxNumFragments) {
        this.maxNumFragments = maxNumFragments;
    }

    public List<QueryCondition> getExtraConditions() {
        return extraConditions;
    }

    public void setExtraConditions(List<QueryCondition> extraConditions) {
        this.extraConditions = extraConditions;
    }

    /**
     * Each map entry becomes one QueryCondition of key and value list, appended in the map's
     * iteration order; a null or empty map adds nothing.
     */
    public void addExtraConditions(Map<String, List<String>> packageMetas) {
        if (MapUtils.isEmpty(packageMetas)) {
            return;
        }

        for (Map.Entry<String, List<String>> packageMeta : packageMetas.entrySet()) {
            QueryCondition queryCondition = new QueryCondition(packageMeta.getKey(), packageMeta
                .getValue());
            extraConditions.add(queryCondition);
        }
    }

    public void addExtraConditions(QueryCondition queryCondition) {
        // A null condition is ignored rather than stored.
        if (queryCondition == null) {
            return;
        }
        extraConditions.add(queryCondition);
    }
}
