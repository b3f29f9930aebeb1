/*
 * Holds the configuration key and the HTML fragments that the portal handler fills with
 * String.format and joins into one list item per catalog, plus the JSON keys and type values it
 * uses to read navigation nodes and entry properties.
 */
package com.huawei.support.icslite.business.ics.portal.constant;

/**
 * 资料平台常量类
 */
public interface IcsPortalConstants {

    /**
     * 从配置项中读取打开知识浏览页面的url
     */
    String BROWSE_TOPIC_URL = "browse.topic.url";

    /**
     * 目录模板-目录<li>(起始标签)
     */
    String CATALOG_TEMPLATE_START = "<li class='catalog-item'>";

    /**
     * 目录模板-目录(内容)
     */
    String CATALOG_TEMPLATE_INFO = "<div class='catalog-info'>"
            + "\t\t<h3 class='catalog-info-h3'>"
            + "\t\t\t<span class='catalog-info-title' title='%s'>%s</span>"
            + "\t\t\t<span class='pid-list-count'>(%d)</span>"
            + "\t\t</h3>"
            + "\t</div>";

    /**
     * 目录模板-pid
     */
    String CATALOG_TEMPLATE_PIDLIST_START = "<div class='pid-list'>";
    /**
     * Takes six %s values in order: the CSS class, three JavaScript string arguments for
     * openIcsTopicPage, the title attribute and the link text; its inner div and h3 stay open and
     * are closed by DIV_CLOSE and ISSUE_DATE_TEMPLATE.
     */
    String CATALOG_TEMPLATE_PIDLIST_ITEM = "<div class='%s'><span class='icon'></span><h3>"
        + "<div class='pid_view'><a onclick='openIcsTopicPage(\"%s\", \"%s\", \"%s\")' title='%s'  rel='noopener noreferrer'>%s</a>";

    /**
     * Also closes the h3 opened by CATALOG_TEMPLATE_PIDLIST_ITEM.
     */
    String ISSUE_DATE_TEMPLATE = "<div class='pid-item-issuedate'><span class='issuedate-icon'></span><span class='issuedate-text'>%s</span></div></h3>";
    String WORD_IN_PID_DOWNLOAD_TEMPLATE = "<span class='word-download-icon' title='%s' onclick='downLoadOriginalFile(\"%s\")'></span>";
    String DIV_CLOSE = "</div>";
    String CATALOG_TEMPLATE_PIDLIST_END = "</div>";

    /**
     * 目录模板-目录<li>(结束标签)
     */
    String CATALOG_TEMPLATE_END = "</li>";
    String SEPARATE_COLON = ":";
    String DOC_CATEGORY = "docCategory";
    String DOC = "doc";
}
