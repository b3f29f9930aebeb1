/*
 * Collects the string keys, report type codes and page path/title pairs used for UEM page-view
 * (PV) and click (PP) reporting, plus a list of product hash names. Each page is a *_PAGE_TAG path
 * under /icslite/, often with a #hash= fragment, beside a Chinese display title. Interface fields
 * are implicitly public static final, so the explicit modifiers on some lines change nothing.
 */
package com.huawei.support.icslite.business.uemreport.constant;

import java.util.Arrays;
import java.util.List;

public interface UemReportConstants {
    /**
     * The dotted URL keys pair with the PV and PP type codes beside them; they hold names to look
     * a URL up by, not URLs themselves.
     */
    public static final String UEM_PV_REPORT_URL_KEY = "uem.pv.report.url";
    public static final String UEM_REPORT_PV_TYPE = "PV";
    public static final String UEM_REPORT_PP_TYPE = "PP";
    public static final String UEM_PP_REPORT_URL_KEY = "uem.pp.report.url";

    String BROWSE_HDX_LIBRARY_PAGE_TAG = "/icslite/hdx.do";
    String BROWSE_HDX_LIBRARY_PAGE_TITLE = "Hdx文档浏览页面";
    String HOME_SEARCH_FOR_SOFTWARE_PAGE_TAG = "/icslite/#hash=findsoftware";
    String HOME_SEARCH_FOR_SOFTWARE_TITLE = "首页-软件查找";
    String HOME_SOFTWARE_APPLICATIONS_PAGE_TAG = "/icslite/#hash=myapply";
    String HOME_SOFTWARE_APPLICATIONS_TITLE = "首页-软件申请单";
    String HOME_SOFTWARE_MANAGEMENT_PAGE_TAG = "/icslite/#hash=softwareManagement";
    String HOME_SOFTWARE_MANAGEMENT_TITLE = "首页-软件管理";
    String HOME_DOC_CUSTOM_PAGE_TAG = "/icslite/#hash=customdir";
    String HOME_DOC_CUSTOM_TITLE = "首页-文档管理（自定义）";
    String HOME_DOC_BY_PRODUCT_PAGE_TAG = "/icslite/#hash=showdocnavi";
    String HOME_DOC_BY_PRODUCT_TITLE = "首页-文档管理（按产品）";
    String HOME_LOCAL_FOLDER_TITLE = "首页-本地目录";
    String HOME_LOCAL_FOLDER_PAGE_TAG = "/icslite/#hash=vf";
    String HOME_ONLINE_DOCUMENTS_TITLE = "首页-文档联网查找";
    String HOME_ONLINE_DOCUMENTS_PAGE_TAG = "/icslite/#hash=onlinesearch";
    String HOME_DOWNLOADS_TITLE = "首页-下载管理";
    String HOME_DOWNLOADS_PAGE_TAG = "/icslite/#hash=downloadmanage";
    String HOME_UPGRADE_LIBRARY_TITLE = "首页-文档升级";
    String HOME_UPGRADE_LIBRARY_PAGE_TAG = "/icslite/#hash=libraryupgrade";
    String HOME_DOCUMENT_COMMENTS_TITLE = "首页-文档批注";
    String HOME_DOCUMENT_COMMENTS_PAGE_TAG = "/icslite/#hash=docnote";
    String LIB_COMPARE_TITLE = "文档对比";
    String LIB_COMPARE_PAGE_TAG = "/icslite/libcompare";
    String LIB_SETTINGS_TITLE = "系统设置";
    String INTERESTED_PRODUCTS_TITLE = "关注的产品";
    String LIB_SETTINGS_PAGE_TAG = "/icslite/sys/preferences";
    /**
     * Only the /icslite/ root, so a starts-with test against it succeeds for every other path tag
     * in this interface.
     */
    String HOME_INTERESTED_PRODUCTS_TAG = "/icslite/";
    String BROWSE_ICS_LIBRARY_PAGE_TAG = "/icslite/ics.do";
    String BROWSE_ICS_LIBRARY_PAGE_TITLE = "Ics文档浏览页面";
    String UEM_REPORT_CAN_APPLY_URL_KEY = "UemReportCanApply";

    /**
     * Arrays.asList returns a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> UEM_REPORT_INTERESTED_PRODUCTS_HASH_LIST = Arrays.asList("wireless","wireless","cloud_core","carrier_soft","optical_transmission","optical_access","imaster_network","data_communication","data_communication_solution","digital_power","carrier_services","huawei_cloud","computing","data_storage");
}
