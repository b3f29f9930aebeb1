package com.huawei.support.icslite.config.common.constant;

/**
 * UEM配置文件中的Key
 *
 */
public interface UemReportConfigKeyConstants {
    /**
     * 浏览ICS库页面code
     */
    String BROWSE_ICS_LIBRARY = "browse.ics.library";

    /**
     * 浏览HDX库页面code
     */
    String BROWSE_HDX_LIBRARY = "browse.hdx.library";

    /**
     * 首页软件搜索code
     */
    String HOME_SEARCH_FOR_SOFTWARE = "home.search.for.software";

    /**
     * 首页软件应用code
     */
    String HOME_SOFTWARE_APPLICATIONS = "home.software.applications";

    /**
     * 首页软件管理code
     */
    String HOME_SOFTWARE_MANAGEMENT = "home.software.management";

    /**
     * 首页文档定制code
     */
    String HOME_DOC_CUSTOM = "home.doc.custom";

    /**
     * 首页按产品分类code
     */
    String HOME_DOC_BY_PRODUCT = "home.doc.by.product";

    /**
     * 首页本地文件夹code
     */
    String HOME_LOCAL_FOLDER = "home.local.folder";

    /**
     * 首页在线文档code
     */
    String HOME_ONLINE_DOCUMENTS = "home.online.documents";

    /**
     * 首页下载管理code
     */
    String HOME_DOWNLOADS = "home.downloads";

    /**
     * 首页升级库code
     */
    String HOME_UPGRADE_LIBRARY = "home.upgrade.library";

    /**
     * 首页文档评论code
     */
    String HOME_DOCUMENT_COMMENTS = "home.document.comments";

    /**
     * 库对比code
     */
    String LIB_COMPARE = "lib.compare";

    /**
     * 偏好设置code
     */
    String PREFERENCES_SETTINGS = "preferences.settings";

    /**
     * 首页关注产品code
     */
    String HOME_INTERESTED_PRODUCTS = "home.interested.products";
}
