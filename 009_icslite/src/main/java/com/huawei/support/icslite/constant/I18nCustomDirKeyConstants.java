/*
 * Keys for the custom directory feature: library list column titles, document count text,
 * no-selection tips, document move, left navigation, rename, new directory, delete and global
 * search tips.
 */
package com.huawei.support.icslite.constant;

/***
 * 用于存放CustomDir国际化的key常量接口
 */
public interface I18nCustomDirKeyConstants {

    /**
     * These column titles parallel the HOME_DOC_FILTER_COLUMN_TITLE keys but are distinct strings,
     * so each set is translated on its own.
     */
    String CUSTOM_DIR_LIST_COLUMN_TITLE_LIBRARY = "custom.dir.list.column.title.library";

    String CUSTOM_DIR_LIST_COLUMN_TITLE_PRODUCT_VERSION = "custom.dir.list.column.title.product.version";

    String CUSTOM_DIR_LIST_COLUMN_TITLE_LIB_VERSION = "custom.dir.list.column.title.lib.version";

    String CUSTOM_DIR_LIST_COLUMN_TITLE_ISSUE_DATE = "custom.dir.list.column.title.issue.date";

    String CUSTOM_DIR_LIST_COLUMN_TITLE_OPERATION = "custom.dir.list.column.title.operation";

    /**
     * The document count text is split across two keys, ONE and TWO.
     */
    String CUSTOM_DIR_DOC_TOTAL_NUMBER_ONE = "custom.dir.doc.total.number.one";

    String CUSTOM_DIR_DOC_TOTAL_NUMBER_TWO = "custom.dir.doc.total.number.two";

    String CUSTOM_DIR_NO_CHECK_DOC_TIP = "custom.dir.no.check.doc.tip";

    String CUSTOM_DIR_NO_CHECK_DOC_TIP_CONTENT = "custom.dir.no.check.doc.tip.content";

    String CUSTOM_DIR_NO_CHECK_DOC_TIP_CONFIRM = "custom.dir.no.check.doc.tip.confirm";

    String CUSTOM_DIR_DIRECTORY_LIST_HEAD_TITLE = "custom.dir.directory.list.head.title";

    String CUSTOM_DIR_NO_SELECT_DIRECTORY_TIP_CONTENT = "custom.dir.no.select.directory.tip.content";

    String CUSTOM_DIR_DOC_MOVE = "custom.dir.doc.move";
    /**
     * This key uses an underscore in move_tip, unlike its dotted neighbours.
     */
    String CUSTOM_DIR_DOC_MOVE_TIP = "custom.dir.doc.move_tip";

    String CUSTOM_LEFT_NAVI_TITLE = "custom.directory.left.navi.title";

    String CUSTOM_DIRECTORY_RENAME = "custom.directory.rename";

    /**
     * Named NEWDIR, yet its key is home.custom.sort, outside the custom prefix.
     */
    String CUSTOM_DIRECTORY_NEWDIR = "home.custom.sort";
    String CUSTOM_DELETE_TIPS_CONTENT = "custom.directory.delete.tips.content";
    /**
     * The key contains a capital D in Dir.
     */
    String CUSTOM_NAVI_ADD_NEW_DIR_LIM = "custom.directory.left.navi.add.new.Dir.lim";
    String CUSTOM_NAVI_ADD_LEVEL_LIM = "custom.directory.left.navi.add.level.lim";
    String CUSTOM_DIRECTORY_RENAME_DIR = "custom.directory.rename.dir";
    String CUSTOM_DIRECTORY_RENAME_DIR_LIM = "custom.directory.rename.dir.lim";

    /**
     * The constant starts with CUSTOM_DIRE, but its key still starts with custom.dir.
     */
    String CUSTOM_DIRE_LIST_COLUMN_TITLE_INDEX_PROGRESS = "custom.dir.list.column.title.index.progress";
    String CUSTOM_DIR_GLOBAL_SEARCH_INPUT_NO_TIP = "custom.dir.global.search.input.no.tip";

}
