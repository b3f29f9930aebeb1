package com.huawei.support.icslite.business.ics.navi.constant;

/**
 * icsnavi国际化参数常量
 */
public interface IcsNaviI18nConstants {
    /**
     * browse topic url
     */
    String BROWSE_TOPIC_URL = "browse.topic.url";

    /**
     * 所有导航展开
     */
    String BROWSE_ALL_NAVI_EXPAND = "browse.all.navi.expand";

    /**
     * 所有导航收起
     */
    String BROWSE_ALL_NAVI_COLLAPSE = "browse.all.navi.collapse";

    /**
     * 单个导航展开
     */
    String BROWSE_SINGLE_NAVI_EXPAND = "browse.Single.navi.expand";

    /**
     * 单个导航收起
     */
    String BROWSE_SINGLE_NAVI_COLLAPSE = "browse.Single.navi.collapse";
}
