/*
 * Keys for the home-page document filter: confirm and cancel buttons, clear and select-all
 * actions, three index states, a search prompt and five column titles.
 */
package com.huawei.support.icslite.constant;

/***
 * 用于存放DocFilter国际化的key常量接口
 */
public interface I18nDocFilterConstants {
    String HOME_DOC_FILTER_BUTTON_CONFIRM = "home.doc.filter.button.confirm";

    String HOME_DOC_FILTER_BUTTON_CANCEL = "home.doc.filter.button.cancel";

    /**
     * Clearing has three scopes: the current column, all columns, and everything.
     */
    String HOME_DOC_FILTER_CLEAR_CURRENT_COL = "home.doc.filter.clear.current.col";

    String HOME_DOC_FILTER_CLEAR_ALL_COL = "home.doc.filter.clear.all.col";

    String HOME_DOC_FILTER_CLEAR_ALL = "home.doc.filter.clear.all";

    String HOME_DOC_FILTER_SELECT_ALL = "home.doc.filter.select.all";

    //创建失败
    String HOME_DOC_FILTER_INDEX_NOT_CREAT = "home.doc.filter.index.not.creat";

    //创建中
    String HOME_DOC_FILTER_INDEX_CREATING = "home.doc.filter.index.creating";

    //创建完成
    String HOME_DOC_FILTER_INDEX_CREATED = "home.doc.filter.index.created";

    String HOME_DOC_FILTER_SEARCH_PROMPT_CHARACTER = "home.doc.filter.search.prompt.character";

    /**
     * Column titles end with INDEX_PROGRESS, which pairs with the three index-state keys above;
     * the failure state's key ends in not.creat.
     */
    String HOME_DOC_FILTER_COLUMN_TITLE_LIB_NAME = "home.doc.filter.column.title.lib.name";

    String HOME_DOC_FILTER_COLUMN_TITLE_PRODUCT_VERSION = "home.doc.filter.column.title.product.version";

    String HOME_DOC_FILTER_COLUMN_TITLE_LIB_VERSION = "home.doc.filter.column.title.lib.version";

    String HOME_DOC_FILTER_COLUMN_TITLE_ISSUE_DATE = "home.doc.filter.column.title.issue.date";

    String HOME_DOC_FILTER_COLUMN_TITLE_INDEX_PROGRESS = "home.doc.filter.column.title.index.progress";

}
