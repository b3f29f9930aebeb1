/*
 * Shared keys: one for the search result URL and a set under old.app.lib for a prompt with tip
 * text, a path list, a title, a not-need-prompt option, and OK, Cancel and select-all labels.
 */
package com.huawei.support.icslite.constant;

/**
 * 公共的i18n key
 *
 */
public interface I18nCommonKeyConstants {
    String SEARCHRESULT_URL = "searchresult.url";

    /*旧自定义目录下的相关i18n key*/
    String OLD_APP_LIB_TIPS = "old.app.lib.tips";

    String OLD_APP_PATH_LIST_TITLE = "old.app.lib.path.list.title";

    String OLD_APP_LIB_TIPS_TITLE = "old.app.lib.tips.title";

    String OLD_APP_LIB_TIPS_NOT_NEED_PROMPT_TITLE = "old.app.lib.tips.not.need.prompt.title";

    String OLD_APP_LIB_TIPS_OK_TITLE = "old.app.lib.tips.ok.title";

    String OLD_APP_LIB_TIPS_CANCEL_TITLE = "old.app.lib.tips.cancel.title";

    String OLD_APP_LIB_TIPS_SELECT_ALL_TITLE = "old.app.lib.tips.select.all.title";

}
