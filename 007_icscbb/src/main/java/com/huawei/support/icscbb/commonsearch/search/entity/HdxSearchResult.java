/*
 * Holds one page of converted search hits, the paging info and the echoed search text; hits are
 * appended with addResult and read back in insertion order.
 */
package com.huawei.support.icscbb.commonsearch.search.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HdxSearchResult {
    private String searchInput;
    private HdxPageInfo hdxPageInfo;
    private final List<HdxSearchTopicDo> resultSet = new ArrayList<>();

    public HdxSearchResult(){}

    public HdxSearchResult(HdxPageInfo hdxPageInfo) {
        this.hdxPageInfo = hdxPageInfo;
    }

    public String getSearchInput() { return searchInput;}

    public void setSearchInput(String searchInput) { this.searchInput = searchInput;}

    public HdxPageInfo getHdxPageInfo() {return hdxPageInfo;}

    public void addResult(HdxSearchTopicDo result) {
        resultSet.add(result);
    }

    /**
     * Read-only view of the live list, so later addResult calls show through it.
     */
    public List<HdxSearchTopicDo> getResultSet(){return Collections.unmodifiableList(resultSet);}

}
