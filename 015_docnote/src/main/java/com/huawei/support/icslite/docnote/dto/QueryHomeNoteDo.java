/*
 * Carries the product, search key, time range and paging values that the DAO passes unchanged to
 * both getHomeNotes and getHomeNoteSize. Unlike the Hdx and Ics query types, it does not extend
 * QueryBaseDo.
 */
package com.huawei.support.icslite.docnote.dto;

public class QueryHomeNoteDo {
    private String productName;
    private String productV;
    private String searchNoteKey;
    /**
     * Start and end times are text, with no format or ordering check here.
     */
    private String startTime;
    private String endTime;
    /**
     * start and pageSize are ints, so unset values are 0 and negative values are accepted; nothing
     * here checks them.
     */
    private int start;
    private int pageSize;

    public String getProductName() {
        return productName;
    }

    public String getProductV() {
        return productV;
    }

    public String getSearchNoteKey() {
        return searchNoteKey;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getStart() {
        return start;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    public void setProductV(final String productV) {
        this.productV = productV;
    }

    public void setSearchNoteKey(final String searchNoteKey) {
        this.searchNoteKey = searchNoteKey;
    }

    public void setStartTime(final String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(final String endTime) {
        this.endTime = endTime;
    }

    public void setStart(final int start) {
        this.start = start;
    }

    public void setPageSize(final int pageSize) {
        this.pageSize = pageSize;
    }
}
