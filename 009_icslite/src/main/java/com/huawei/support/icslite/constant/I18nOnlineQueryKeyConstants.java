/*
 * Keys for the online query page: language and scene filters, result tips, favorites and the
 * document-centre tab. All are compile-time string constants in an interface with no methods or
 * state. Most values are dotted keys. One favorite entry reuses another constant, and two entries
 * are short result codes rather than keys. A changed value reaches only classes compiled again
 * after the change.
 */
package com.huawei.support.icslite.constant;

/**
 * 在线查询
 */
public interface I18nOnlineQueryKeyConstants {
    // 下载部分table表头
    String HOME_SEARCH_TABLE_HEADER = "home.search.talbe.header";
    /**
     * The three language filter keys end in en, zh and all. The scene filter keys that follow use
     * the same all suffix for their catch-all option.
     */
    String HOME_SEARCH_LANG_EN = "home.search.lang.en";
    String HOME_SEARCH_LANG_ZH = "home.search.lang.zh";
    String HOME_SEARCH_LANG_ALL = "home.search.lang.all";
    /**
     * The values spell secene as written. Any match on these keys has to use that spelling.
     */
    String HOME_SEARCH_SECENE_ALL = "home.search.secene.all";
    String HOME_SEARCH_SECENE_CARRIERICS = "home.search.secene.carrierics";
    String HOME_SEARCH_SECENE_ENTERPRISE = "home.search.secene.enterprise";

    String HOME_SEARCH_FIND_DOC = "home.search.find.doc";
    String HOME_SEARCH_DOWNLOAD = "home.search.download";
    String HOME_SEARCH_RESULT_ONLINE_BROWSE = "home.search.result.online.browse";
    String HOME_SEARCH_RESULT_TIP_NO_FOUND = "home.search.result.tip.no.found";
    String HOME_SEARCH_RESULT_TIP_NO_FOUND_ADVICE_LOGIN = "home.search.result.tip.no.found.advice.login";
    String HOME_SEARCH_RESULT_TIP_NO_FOUND_ADVICE_KEY = "home.search.result.tip.no.found.advice.key";
    String HOME_SEARCH_RESULT_TIP_NO_FOUND_ADVICE_EXPIRED = "home.search.result.tip.no.found.advice.expired";
    String HOME_SEARCH_RESULT_TIP_NO_DATA = "home.search.result.tip.no.data";

    String HOME_SEARCH_RESULT_TIP_NO_DATA_ADVICE = "home.search.result.tip.no.data.advice";
    String HOME_SEARCH_RESULT_TIP_NETWORK_ERROR = "home.search.result.tip.network.error";
    String HOME_SEARCH_RESULT_TIP_NETWORK_ERROR_ADVICE = "home.search.result.tip.network.error.advice";
    String HOME_SEARCH_RESULT_ONLINE_HIGHLIGHT_SELECT = "home.search.result.online.highlight.select";
    /**
     * The four SHOW_TOTAL keys are numbered one to four as separate keys, not built from a single
     * key plus an index.
     */
    String HOME_SEARCH_RESULT_SHOW_TOTAL_ONE = "home.search.result.show.total.one";
    String HOME_SEARCH_RESULT_SHOW_TOTAL_TWO = "home.search.result.show.total.two";
    String HOME_SEARCH_RESULT_SHOW_TOTAL_THREE = "home.search.result.show.total.three";
    String HOME_SEARCH_RESULT_SHOW_TOTAL_FOUR = "home.search.result.show.total.four";

    String HOME_SEARCH_RESULT_ONLINE_EXPAND = "home.search.result.online.expand";
    String HOME_SEARCH_RESULT_ONLINE_COLLAPSE = "home.search.result.online.collapse";

    String HOME_SEARCH_RESULT_HDX_LOCAL_EXIST = "home.search.result.hdx.local.exist";
    /**
     * The break after = is only layout; the value is one string literal.
     */
    String HOME_SEARCH_RESULT_BATCH_DOWNLOAD_NO_DATA_PROMPT =
            "home.search.result.batch.download.no.data.prompt";
    String HOME_SEARCH_RESULT_CONFIRM = "home.search.result.confirm";
    String HOME_SEARCH_KEY_INPUT_TIP = "home.search.key.input.tip";
    String HOME_SEARCH_TIP_CHARACTER = "home.search.tip.character";

    String HOME_ONLINE_PAGE_TAB = "home.online.page.tab";
    String HOME_ONLINE_QUERY_PAGE_TAB = "home.online.query.page.tab";
    String HOME_ONLINE_MY_FAVORITES_PAGE_TAB = "home.online.my.favorites.page.tab";
    String HOME_ONLINE_AUTHORIZATION_TIP = "home.online.authorization.tip";
    String HOME_ONLINE_NETWORK_ELEMENT_PACKAGE_EXPAND = "home.online.network.element.package.expand";
    String HOME_ONLINE_NETWORK_ELEMENT_PACKAGE_HIDE = "home.online.network.element.package.hide";

    /**
     * This field is an alias. It holds the same string as HOME_SEARCH_DOWNLOAD, so editing that
     * value also changes this one, once callers are recompiled.
     */
    String ONLINE_FAVORITE_DOWNLOAD = HOME_SEARCH_DOWNLOAD;
    String ONLINE_FAVORITE_CANCEL = "online.favorite.cancel";
    String ONLINE_FAVORITE = "online.favorite";
    String ONLINE_FAVORITE_HEAD_LIB_TITLE = "online.favorite.head.lib.title";
    String ONLINE_FAVORITE_HEAD_VERSION = "online.favorite.head.version";
    String ONLINE_FAVORITE_HEAD_VERSION_LATEST = "online.favorite.head.version.latest";
    String ONLINE_FAVORITE_NONE_TEXT = "online.favorite.none.text";
    String ONLINE_FAVORITE_ADD_TIP_TITLE = "online.favorite.add.tip.title";
    String ONLINE_FAVORITE_ADD_TIP_CONTEXT = "online.favorite.add.tip.context";
    String ONLINE_FAVORITE_DOWNLOAD_TIP_CONTEXT = "online.favorite.download.tip.context";
    String ONLINE_FAVORITE_BATCH_NOCHECK_TIP_CONTEXT = "online.favorite.batch.nocheck.tip.context";
    String ONLINE_FAVORITE_BATCH_CONFIRM_TIP_CONTEXT = "online.favorite.batch.confirm.tip.context";
    String ONLINE_FAVORITE_OK_BUTTON = "online.favorite.ok.button";
    String ONLINE_FAVORITE_CANCEL_BUTTON = "online.favorite.cancel.button";
    /**
     * This entry and the next hold short code strings, "1" and "2", not dotted keys. The two
     * values must stay distinct, or code comparing a result against both could not tell the cases
     * apart.
     */
    String ONLINE_FAVORITE_COUNT_LIMIT_RESULT_CODE = "1";
    String ONLINE_FAVORITE_IS_EXIST_RESULT_CODE = "2";
    String ONLINE_FAVORITE_UPGRADE_LATEST = "online.favorite.upgrade.latest";
    String ONLINE_FAVORITE_UPDATE = "online.favorite.update";
    String ONLINE_FAVORITE_ADD = "online.favorite.add";
    String ONLINE_FAVORITED = "online.favorited";

    // 资料中心部分table表头
    String ONLINE_SEARCH_OFFICE_TABLE_HEADER = "online.search.office.table.header";
    /**
     * The prefix changes from home. to online. here. ALL_OFFICE_BUTTON, MEDIA_BUTTON and
     * OTHER_OFFICE_BUTTON drop the ONLINE_ prefix from their field names, but their values still
     * begin with online.office..
     */
    String ONLINE_TAB = "online.tab";
    String ONLINE_TAB_OFFICE = "online.tab.office";
    String ALL_OFFICE_BUTTON = "online.office.all.button";
    String MEDIA_BUTTON = "online.office.media.button";
    String OTHER_OFFICE_BUTTON = "online.office.other.button";

}
