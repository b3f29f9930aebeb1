/*
 * Keys for the portal page: navigation, paging, filters, error tips and home-page titles, held as
 * compile-time string constants in an interface without methods.
 */
package com.huawei.support.icslite.constant;

/**
 * 首页相关
 */
public interface I18nPortalKeyConstants {
    String NAVI_DIRECTORY = "portal.navi.directory";
    String NAVI_ALL = "portal.navi.all";

    String PAGE_TOTAL = "portal.page.total";
    String PAGE_PREV = "portal.page.prev";
    String PAGE_NEXT = "portal.page.next";
    String PAGE_HOME = "portal.page.home";
    String PAGE_END = "portal.page.end";
    String PAGE_HIDE = "portal.page.hide";
    String PAGE_SHOW = "portal.page.show";

    String FILTER_HIDE = "portal.filter.hide";
    String FILTER_SHOW = "portal.filter.show";
    String FILTER_RESET = "portal.filter.reset";
    String FILTER_CRITERIA = "portal.filter.criteria";
    /**
     * Unlike its neighbours, this value adds a select segment that the field name FILTER_DEFAULT
     * does not show.
     */
    String FILTER_DEFAULT = "portal.filter.select.default";

    String TIPS_SORRY = "portal.error.tips.sorry";
    String TIPS_NOFOUND = "portal.error.tips.no.found";

    // 首页标题描述
    String ICS_HOME_PAGE_DOC_VERSION_TITLE = "ics.home.page.doc.version.title";
    /**
     * The title keys use the ics.home.page. prefix instead of portal..
     */
    String ICS_HOME_PAGE_LIB_VERSION_TITLE = "ics.home.page.lib.version.title";
    String ICS_HOME_PAGE_ISSUEDATE_TITLE = "ics.home.page.issuedate.title";
}
