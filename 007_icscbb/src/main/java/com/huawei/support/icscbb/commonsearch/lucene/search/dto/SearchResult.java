package com.huawei.support.icscbb.commonsearch.lucene.search.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * search result model.
 */
public class SearchResult {

    /** total count. */
    private int total;

    /** lucene search result set. */
    private final List<SearchDocDto> resultSet = new ArrayList<>();

    /**
     * total is stored as given and is not tied to how many results are added.
     */
    public SearchResult(int total) {
        this.total = total;
    }

    /**
     * getTotal.
     * @return int
     */
    public int getTotal() {
        return total;
    }

    /**
     * add result.
     * @param result result
     */
    public void addResult(SearchDocDto result) {
        resultSet.add(result);
    }

    /**
     * get allResult.
     * @return List SearchDocDto
     */
    public List<SearchDocDto> getResultSet() {
        // This is a read-only view: later addResult calls show through, but callers cannot modify
        // it.
        return Collections.unmodifiableList(resultSet);
    }
}
