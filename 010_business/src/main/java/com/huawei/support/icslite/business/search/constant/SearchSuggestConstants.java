package com.huawei.support.icslite.business.search.constant;

/**
 * 搜索提示常量类
 *
 */
public interface SearchSuggestConstants {
    /**
     * ics的下拉提示文件路径
     */
    String ICS_SUGGEST_FILEPATH = "resources/infocenter_service/conf/suggest.txt";

    /**
     * hdx的下拉提示文件路径
     */
    String HDX_SUGGEST_FILEPATH = "resources/suggest.txt";

    /**
     * PIDSTREE_TYPE
     */
    String PIDSTREE_TYPE = "doc";

    /**
     * 最多层级数
     */
    int MAX_LAYER = 5;

    /**
     * 检索权重标题
     */
    float SEARCH_WEIGHT_TITLE = 10.0f;

    /**
     * 检索权重路径
     */
    float SEARCH_WEIGHT_TOPIC_PATH = 5.0f;

    /**
     * 检索权重正文
     */
    float SEARCH_WEIGHT_CONTENT = 1.0f;

    /**
     * 搜索范围为 all
     */
    String ALL_TYPE = "all";
}
