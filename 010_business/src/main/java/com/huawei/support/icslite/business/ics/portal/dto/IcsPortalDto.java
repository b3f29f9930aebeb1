/*
 * Request parameters for a catalog page query; each setter returns this so that calls can be
 * chained, and Lombok generates the getters.
 */
package com.huawei.support.icslite.business.ics.portal.dto;

import lombok.Getter;

/**
 * 资料平台dto
 */
@Getter
public class IcsPortalDto {

    private String docId;
    private String metaNameId;
    private String tabId;
    /**
     * Values of zero or less are replaced with defaults when CatalogPageInfo is built from them.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * Optional JSON object text that maps metadata ids to one required tag value each; blank means
     * no filtering.
     */
    private String filters;

    private String navItemPath;

    public IcsPortalDto setDocId(final String docId) {
        this.docId = docId;
        return this;
    }

    public IcsPortalDto setMetaNameId(final String metaNameId) {
        this.metaNameId = metaNameId;
        return this;
    }

    public IcsPortalDto setTabId(final String tabId) {
        this.tabId = tabId;
        return this;
    }

    public IcsPortalDto setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public IcsPortalDto setPageSize(final int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public IcsPortalDto setFilters(final String filters) {
        this.filters = filters;
        return this;
    }

    public IcsPortalDto setNavItemPath(final String navItemPath) {
        this.navItemPath = navItemPath;
        return this;
    }
}
