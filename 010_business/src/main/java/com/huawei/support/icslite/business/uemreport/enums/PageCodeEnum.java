/*
 * Links each known page URL tag to a page code read from configuration and to a display title, and
 * offers lookup by tag or by code through two maps filled once when the enum class initializes.
 * The home tag "/icslite/" is never stored as a key by itself; it is stored once per entry of the
 * interested-products hash list. Because codes are read from ConfigServiceHandler during constant
 * construction, they are fixed for the life of the loaded class.
 */
package com.huawei.support.icslite.business.uemreport.enums;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.uemreport.constant.UemReportConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum PageCodeEnum {
    /**
     * Each constant takes its URL tag, the page code returned for its configuration key, and a
     * title, in that order.
     */
    BROWSE_HDX_LIBRARY_PAGE_TAG("/icslite/hdx.do", ConfigServiceHandler.getInstance().getUemReportConfig("browse.hdx.library"), "Hdx文档浏览页面"),
    BROWSE_ICS_LIBRARY_PAGE_TAG("/icslite/ics.do",ConfigServiceHandler.getInstance().getUemReportConfig("browse.ics.library"), "Ics文档浏览页面"),
    HOME_SEARCH_FOR_SOFTWARE_PAGE_TAG("/icslite/#hash=findsoftware", ConfigServiceHandler.getInstance().getUemReportConfig("home.search.for.software"), "首页-软件查找"),
    HOME_SOFTWARE_APPLICATIONS_PAGE_TAG("/icslite/#hash=myapply", ConfigServiceHandler.getInstance().getUemReportConfig("home.software.applications"), "首页-软件申请单"),
    HOME_SOFTWARE_MANAGEMENT_PAGE_TAG("/icslite/#hash=softwareManagement", ConfigServiceHandler.getInstance().getUemReportConfig("home.software.management"), "首页-软件管理"),
    HOME_DOC_CUSTOM_PAGE_TAG("/icslite/#hash=customdir", ConfigServiceHandler.getInstance().getUemReportConfig("home.doc.custom"), "首页-文档管理（自定义）"),
    HOME_DOC_BY_PRODUCT_PAGE_TAG("/icslite/#hash=showdocnavi", ConfigServiceHandler.getInstance().getUemReportConfig("home.doc.by.product"), "首页-文档管理（按产品）"),
    HOME_LOCAL_FOLDER_PAGE_TAG("/icslite/#hash=vf", ConfigServiceHandler.getInstance().getUemReportConfig("home.local.folder"), "首页-本地目录"),
    HOME_ONLINE_DOCUMENTS_PAGE_TAG("/icslite/#hash=onlinesearch",ConfigServiceHandler.getInstance().getUemReportConfig("home.online.documents"), "首页-文档联网查找"),
    HOME_DOWNLOADS_PAGE_TAG("/icslite/#hash=downloadmanage", ConfigServiceHandler.getInstance().getUemReportConfig("home.downloads"), "首页-下载管理"),
    HOME_UPGRADE_LIBRARY_PAGE_TAG("/icslite/#hash=libraryupgrade", ConfigServiceHandler.getInstance().getUemReportConfig("home.upgrade.library"), "首页-文档升级"),
    HOME_DOCUMENT_COMMENTS_PAGE_TAG("/icslite/#hash=docnote", ConfigServiceHandler.getInstance().getUemReportConfig("home.document.comments"), "首页-文档批注"),
    LIB_COMPARE_PAGE_TAG("/icslite/libcompare", ConfigServiceHandler.getInstance().getUemReportConfig("lib.compare"), "文档对比"),
    LIB_SETTINGS_PAGE_TAG("/icslite/sys/preferences", ConfigServiceHandler.getInstance().getUemReportConfig("preferences.settings"), "系统设置"),
    HOME_INTERESTED_PRODUCTS_TAG("/icslite/", ConfigServiceHandler.getInstance().getUemReportConfig("home.interested.products"), "关注的产品");

    /**
     * Keyed by page tag, or by the expanded "/icslite/#hash=" keys for the home page.
     */
    private final static Map<String, PageCodeEnum> PAGE_TAG_CODE_MAP;

    /**
     * Keyed by page code, not by title; the value is the whole constant.
     */
    private final static Map<String, PageCodeEnum> PAGE_CODE_TITLE_MAP;

    static {
        PAGE_TAG_CODE_MAP = new HashMap<>();
        PAGE_CODE_TITLE_MAP = new HashMap<>();
        for (PageCodeEnum pageCodeEnum : PageCodeEnum.values()) {
            // the home page tag is registered once per interested-products hash
            if (StringUtils.equals(pageCodeEnum.getPageTag(),"/icslite/")) {
                // With a list entry h, the key becomes "/icslite/#hash=" + h, so each listed hash
                // resolves to HOME_INTERESTED_PRODUCTS_TAG; an empty list leaves that constant
                // reachable only by code.
                UemReportConstants.UEM_REPORT_INTERESTED_PRODUCTS_HASH_LIST.forEach(interestedProductsHash ->
                        PAGE_TAG_CODE_MAP.put(pageCodeEnum.getPageTag() + "#hash=" + interestedProductsHash, pageCodeEnum));
            } else
                PAGE_TAG_CODE_MAP.put(pageCodeEnum.getPageTag(), pageCodeEnum);
            // If two configuration keys return the same code, the constant declared later replaces
            // the earlier one; a null code becomes a null key, which HashMap accepts.
            PAGE_CODE_TITLE_MAP.put(pageCodeEnum.getPageCode(), pageCodeEnum);
        }
    }

    private final String pageTag;

    private final String pageCode;

    private final String pageTitle;

    /**
     * Needs the exact stored key; an unknown tag, or the bare "/icslite/", returns null.
     */
    public static PageCodeEnum getPageCodeEnumByTag(String pageTag) {
        return PAGE_TAG_CODE_MAP.get(pageTag);
    }

    /**
     * Returns the constant, not its title, or null when no constant has that code.
     */
    public static PageCodeEnum getPageTitleByCode(String pageCode) {
        return PAGE_CODE_TITLE_MAP.get(pageCode);
    }
}
