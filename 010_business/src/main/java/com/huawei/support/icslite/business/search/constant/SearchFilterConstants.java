/*
 * Holds the HTML fragments and limits used to render the full-text search filter panel. The
 * templates are format strings whose placeholders are filled by position. BIG_TYPE_HTML_NODE takes
 * five strings: id, title attribute, title text, the markup of its child items, then trailing
 * markup after the list. SMALL_TYPE_HTML_NODE takes six: extra attributes for the li, id, title,
 * node text, link text, then trailing markup. GLOBAL_SEARCH_BIG_TYPE_NODE needs an integer for its
 * %d child count. SMALL_TYPE_MORE_HTML_NODE and FILTER_HEAD_HTML_NODE are not compile-time
 * constants: they read the i18n resources and HTML-encode the text once, when the interface is
 * initialized, so their labels never change afterwards.
 */
package com.huawei.support.icslite.business.search.constant;

import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.wsf.core.HWEncoder;

/**
 * 全文检索过滤项常量
 *
 */
public interface SearchFilterConstants {
    /**
     * 过滤项大类模板<br>
     * &#60;div class='search-filter-item input-checkbox'&#62;
     *  &#60;div class='search-filter-title' id='%s' title='%s' onclick='toggle(this)'&#62;
     *  &#60;span class='titlename'&#62;%s&#60;/span&#62;&#60;/span&#62;
     *  &#60;span class='toggle-list toggle-list-up'/&#62;
     *  &#60;/div&#62;
     * &#60;ul class='search-filter-child'&#62;%s&#60;/ul&#62;%s
     * &#60;/div&#62;
     */
    String BIG_TYPE_HTML_NODE = "<div class='search-filter-item input-checkbox'>"
            + "<div class='search-filter-title' id='%s' title='%s' onclick='toggle(this)'>"
            + "<span class='titlename'>%s</span></span>"
            + "<span class='toggle-list toggle-list-up'/>"
            + "</div>"
            + "<ul class='search-filter-child'>%s</ul>"
            + "%s"
            + "</div>";

    /**
     * 过滤项小类模板<br>
     * &#60;li %s&#62;
     *  &#60;label class='inputcheckbox'&#62;
     *  &#60;input type='checkbox' value='' /&#62;&#60;span&#62;&#60;/span&#62;
     *  &#60;a id='%s' title='%s' nodetext='%s'&#62;%s&#60;/a&#62;%s
     *  &#60;/label&#62;
     * &#60;/li&#62;
     */
    String SMALL_TYPE_HTML_NODE = "<li %s>"
            + "<label class='inputcheckbox'>"
            + "<input type='checkbox' value='' />"
            + "<span></span>"
            + "<a id='%s' title='%s' nodetext='%s'>%s</a>%s"
            + "</label>"
            + "</li>";

    /** 顶级目录 **/
    String GLOBAL_SEARCH_BIG_TYPE_NODE = "<ul id='%s' name='%s' childNum='%d'>%s</ul>";

    /** 子目录 **/
    String GLOBAL_SEARCH_SMALL_TYPE_NODE = "<li id='%s' name='%s'></li>";

    /** 生成过滤项阀值 */
    int FILTER_STRING_BUF_SIZE = 300;

    /** 最少只展示 5个 */
    int DEFAULT_SHOW_NUM = 5;

    /** 截取的数目 **/
    int FILTER_ITEM_SPLIT_NUMS = 2;

    /** 展开更多级国际化标记 */
    String FILTER_SHOW = "portal.filter.show";

    /**
     * 过滤项展开更多模板
     * <div><a href='javascript:void(0);' class='fr showMore' style='float:left;
     * margin-left:22px;'>展开更多<em class='icon_more'></em></a></div>
     */
    String SMALL_TYPE_MORE_HTML_NODE = "<div><a href='javascript:void(0);' "
            + "class='fr showMore' style='float:left;margin-left:22px;'>"
            + HWEncoder.encodeForHTML(I18nResources.INSTANCE.getValueByKey(FILTER_SHOW)) + "<em class='icon_more'></em>"
            + "</a></div>";

    /** 缩小过滤范围国际化标记 */
    String FILTER_CRITERIA = "search.filter.title";

    /**
     * 缩小过滤范围模板标题
     * <div class='search-filter-item input-checkbox'>
     *  <div class='search-filter-maintitle' id='network_function' title=''>
     *  <span class='maintitlename'></span>
     *  <div class='search-filter-loading'></div>
     *  </div>
     * </div>
     */
    String FILTER_HEAD_HTML_NODE = "<div class='search-filter-item input-checkbox'>"
            + "<div class='search-filter-maintitle' id='network_function' title='"
            + HWEncoder.encodeForHTMLAttribute(I18nResources.INSTANCE.getValueByKey(FILTER_CRITERIA)) + "'>"
            + "<span class='maintitlename'>"
            + HWEncoder.encodeForHTML(I18nResources.INSTANCE.getValueByKey(FILTER_CRITERIA)) + "</span>"
            + "<div class='search-filter-loading'></div>"
            + "</div>"
            + "</div>";

    /**
     * Key names are plain literals, so any map or attribute lookup that uses them must match these
     * spellings exactly, including case.
     */
    String BIG_TYPE_FIELD_NAME = "bigTypeFieldName";
    String SMALL_TYPE_FIELD_NAME = "smallTypeFieldName";
    String SMALL_TYPE_NAME = "smallTypeName";
    /**
     * Attribute names expected on XML filter nodes; a node that spells them differently will not
     * be matched by code using these constants.
     */
    String XML_NODE_ATTR_NAME_FIELD = "field";
    String XML_NODE_ATTR_NAME_NAME = "name";
    String XML_NODE_ATTR_NAME_ID = "id";

    /** 显示全文检索过滤项的最大数目 */
    int MAX_SHOW_FILTER_NUM = 6;

    String DOC_MANAGER = "showdocnavi";

    String CUSTOM_DIR = "customdir";

    String VF = "vf";

    /**
     * Unlike the short literal values just above, this is a dotted key in the same style as
     * FILTER_SHOW and FILTER_CRITERIA, which are resolved through the i18n resources.
     */
    String VIR_FOLDER_FIXED_LIB_NAME = "vir.folder.fixed.lib.name";
}
