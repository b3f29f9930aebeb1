/*
 * Message keys for the advanced search form: title, match modes, search scope and its options,
 * buttons and a no-range tip.
 */
package com.huawei.support.icslite.constant;

public interface I18AdvSearchConstants {
    String ADV_SEARCH_TITLE = "adv.search.title";
    String ADV_SEARCH_ALL = "adv.search.all";
    String ADV_SEARCH_EXACT = "adv.search.exact";
    String ADV_SEARCH_ONE = "adv.search.one";
    String ADV_SEARCH_ZONE = "adv.search.zone";
    /**
     * The key uses the adv.keyword prefix, not adv.search.
     */
    String ADV_SEARCH_IN = "adv.keyword.in";
    String ADV_ALL = "adv.all";
    String ADV_SEARCH_BUTTON = "adv.search.button";
    String ADV_RESET_BUTTON = "adv.reset.button";
    String ADV_ANYWHERE_DOCUMENT = "adv.anywhere.document";
    String ADV_TITLE_DOCUMENT = "adv.title.document";
    String ADV_DOC_RANGE_NO_TIPS = "adv.doc.range.no.tips";
}
