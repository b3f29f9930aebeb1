/*
 * Holds the string keys used by the home page. They cover the library table and its buttons, the
 * add-library dialog and its failure texts, the comparison window, the delete prompts, the
 * earlier-document cleanup dialog, the details dialog and the related-library query messages.
 * Every field of an interface is implicitly public, static and final, so each value is a
 * compile-time constant that javac copies into each class that reads it. A changed value therefore
 * reaches only classes compiled again afterwards. The interface has no methods and holds no state;
 * the string value, not the field name, is what a caller receives.
 */
package com.huawei.support.icslite.constant;

/**
 * 资料包个人空间
 */
public interface I18nHomeKeyConstants {
    /**
     * Values follow a dotted lowercase pattern that mostly mirrors the field name. Editing the
     * text of a value changes the key every user of the field receives, while every reference to
     * the field still compiles.
     */
    String HOME_NAVI_PRODUCT = "home.navi.product";

    /**
     * These values and names spell the word as botton, while the pair below uses button. Both
     * spellings occur in this file, so a text search for one form misses the other.
     */
    String HOME_TABLE_BOTTON_ADD = "home.table.botton.add";
    String HOME_TABLE_BOTTON_ADD_TIP = "home.table.botton.add.tip";

    String HOME_TABLE_BUTTON_ADD_LIBS_TIP = "home.table.button.add.libs.tip";
    String HOME_TABLE_BUTTON_ADD_LIBS = "home.table.button.add.libs";

    /**
     * The dialog keys start with home.add.libs.dialog., which sets them apart from the
     * table-button keys above that start with home.table.
     */
    String HOME_ADD_LIBS_DIALOG_RESULT_TIP = "home.add.libs.dialog.result.tip";
    String HOME_ADD_LIBS_DIALOG_TITLE = "home.add.libs.dialog.title";
    String HOME_ADD_LIBS_DIALOG_CANCEL_BUTTON_DESC = "home.add.libs.dialog.cancel.button.desc";

    /**
     * Six failure descriptions share the home.add.libs.dialog. prefix and end in .desc. Each one
     * is a separate key, so every failure case can carry its own text.
     */
    String HOME_ADD_LIBS_DIALOG_ERROR_LIB_DESC = "home.add.libs.dialog.error.lib.desc";
    String HOME_ADD_LIBS_DIALOG_NOT_LEGAL_LIB_DESC = "home.add.libs.dialog.not.legal.lib.desc";
    String HOME_ADD_LIBS_DIALOG_PATCH_LIB_FAIL_DESC = "home.add.libs.dialog.patch.lib.fail.desc";
    String HOME_ADD_LIBS_DIALOG_SAME_LIB_FAIL_DESC = "home.add.libs.dialog.same.lib.fail.desc";
    String HOME_ADD_LIBS_DIALOG_OTHER_FILE_FAIL_DESC = "home.add.libs.dialog.other.file.fail.desc";
    String HOME_ADD_LIBS_DIALOG_PATH_LONGER_FAIL_DESC = "home.add.libs.dialog.path.longer.fail.desc";

    // HDX compare operations
    String HOME_TABLE_BUTTON_HDX_COMPARE = "home.table.button.hdx.compare";
    /**
     * The tip key is the label key with .tip appended, the same label-and-tip pairing used by the
     * table buttons above.
     */
    String HOME_TABLE_BUTTON_HDX_COMPARE_TIP = "home.table.button.hdx.compare.tip";

    /**
     * The prefix switches from home. to hdx.compare.window. here, so these keys are grouped by
     * window rather than by page.
     */
    String HDX_COMPARE_WINDOW_CONFIRM = "hdx.compare.window.confirm";
    String HDX_COMPARE_WINDOW_RESET = "hdx.compare.window.reset";
    /**
     * Five validation keys share the hdx.compare.window.validate. prefix. COUNT_LESS and
     * COUNT_MORE are distinct keys, so the less and more cases can show different text.
     */
    String HDX_COMPARE_WINDOW_VALIDATE_NOT_SUPPORT = "hdx.compare.window.validate.not.support";
    String HDX_COMPARE_WINDOW_VALIDATE_FORMAT_DIFF = "hdx.compare.window.validate.format.diff";
    String HDX_COMPARE_WINDOW_VALIDATE_COUNT_LESS = "hdx.compare.window.validate.count.less";
    String HDX_COMPARE_WINDOW_VALIDATE_COUNT_MORE = "hdx.compare.window.validate.count.more";
    String HDX_COMPARE_WINDOW_VALIDATE_OTHER_PROCESSING = "hdx.compare.window.validate.other.processing";

    String HOME_TABLE_BOTTON_REFRESH = "home.table.botton.refresh";
    String HOME_TABLE_BOTTON_REFRESH_TIP = "home.table.botton.refresh.tip";

    /**
     * LEFT and RIGHT are two separate keys, not one key with a placeholder; HOME_ADD_ONE_MESS is a
     * third, independent key.
     */
    String HOME_ADD_MESS_LEFT = "home.add.mess.left";
    String HOME_ADD_MESS_RIGHT = "home.add.mess.right";
    String HOME_ADD_ONE_MESS = "home.add.one.mess";

    String HOME_TABLE_LOADING = "home.table.loading";

    /**
     * The single-delete keys vary by two conditions named in the fields: whether the library is a
     * local file and whether it contains notes. The batch-delete keys follow them.
     */
    String HOME_DOC_MANAGE_DELETE_LIB_NO_NOTES_CONTENT = "home.doc.manage.delete.lib.no.notes.content";

    String HOME_DOC_MANAGE_DELETE_LIB_TIP = "home.doc.manage.delete.lib.tip";

    /**
     * The break after = is only layout; the value is still a single string literal with no
     * concatenation.
     */
    String HOME_DOC_MANAGE_DELETE_LIB_NOT_LOCAL_FILE_NO_NOTES_CONTENT =
            "home.doc.manage.delete.lib.not.local.file.no.notes.content";

    String HOME_DOC_MANAGE_DELETE_LIB_NOT_LOCAL_FILE_CONTAIN_NOTES_CONTENT =
            "home.doc.manage.delete.lib.not.local.file.contain.notes.content";

    /**
     * The value ends in contain.node.content, not the notes wording of the field name. Any use of
     * the field gets this value exactly as written.
     */
    String HOME_DOC_MANAGE_DELETE_LIB_CONTAIN_NOTES_CONTENT = "home.doc.manage.delete.lib.contain.node.content";

    String HOME_DOC_MANAGE_BATCH_DELETE_LIB_BUTTON = "home.doc.manage.batch.delete.lib.button";

    String HOME_DOC_MANAGE_DELETE_LIB_CONFIRM_CONTENT = "home.doc.manage.delete.lib.confirm.content";

    String HOME_DOC_MANAGE_BATCH_DELETE_LIB_TIP = "home.doc.manage.batch.delete.lib.tip";

    String HOME_DOC_MANAGE_BATCH_DELETE_LIB_NO_CHECK_CONTENT = "home.doc.manage.batch.delete.lib.no.check.content";

    String HOME_DOC_MANAGE_BATCH_DELETE_LIB_CONTENT = "home.doc.manage.batch.delete.lib.content";

    String HOME_TABLE_NOMATCHES = "home.table.nomatches";
    String HOME_HEADER_BORDER = "home.header.border";
    String HOME_TITLE = "home.title";
    String HOME_DELETE_ERROR_LEFT = "home.delete.error.left";
    String HOME_DELETE_ERROR_RIGHT = "home.delete.error.right";
    String HOME_TABLE_BOTTON_SETTING = "home.table.botton.setting";
    String HOME_TABLE_BOTTON_NO = "home.table.botton.no";
    String HOME_TABLE_BOTTON_YES = "home.table.botton.yes";
    String HOME_TABLE_BOTTON_DELBOX_TITLE = "home.table.botton.delbox.title";
    // 升级标题
    String HOME_TABLE_UPGRADE_TITLE = "home.table.upgrade.title";
    String HOME_TABLE_VERIFY_SUCCESS_MSG = "home.table.verify.success.msg";
    String HOME_TABLE_VERIFY_FAILED_MSG_LEFT = "home.table.verify.failed.msg.left";
    String HOME_TABLE_VERIFY_FAILED_MSG_RIGHT = "home.table.verify.failed.msg.right";

    String HOME_VERIFY_POPOVER_URL = "home.verify.popover.url";

    /**
     * The value home.table.verify.failed.msg is the shared prefix of the two VERIFY_FAILED_MSG
     * keys above, yet it is a distinct key in its own right.
     */
    String HOME_PAGE_FAILED_MASSAGE = "home.table.verify.failed.msg";

    String HOME_LIB_VERIFY_FAILED_MSG = "home.lib.verify.failed.msg";
    String HOME_INDEX_CREATE_TIPS = "home.index.create.tips";
    String HOME_UPGRADE_TIP = "home.upgrade.tip";
    /**
     * Unlike its neighbours, this value uses underscores instead of dots. It must be matched
     * exactly as written.
     */
    String HOME_UPGRADE_HOVER_TIP = "home_upgrade_hover_tip";
    String HOME_OFFLINE_TIP = "home.offline.tip";
    String HOME_OFFLINE_TITLE = "home.offline.title";
    /**
     * This value has no home. prefix, even though it sits among the home keys.
     */
    String NONE_LIB_LOADED_TIPS = "none.lib.loaded.tips";

    /**
     * The cleanup dialog keys all start with doc.earlier. and cover the icon, titles, checkbox,
     * table cells, buttons and completion texts.
     */
    String DOC_EARLIER_CLEAR_ICON = "doc.earlier.clear.icon";
    String DOC_EARLIER_CLEAR_TITLE = "doc.earlier.clear.title";
    String DOC_EARLIER_MODAL_TITLE = "doc.earlier.modal.title";
    String DOC_EARLIER_MODAL_CHECKBOX = "doc.earlier.modal.checkbox";
    String DOC_EARLIER_MODAL_DEL = "doc.earlier.modal.del";
    String DOC_EARLIER_DELETE_TITLE = "doc.earlier.delete.title";
    String DOC_EARLIER_RESULT_TITLE = "doc.earlier.result.title";
    String DOC_EARLIER_RESULT_TIP = "doc.earlier.result.tip";
    String DOC_EARLIER_CELL_ONE = "doc.earlier.cell.one";
    /**
     * These two fields sit among the doc.earlier. keys but hold values under
     * home.doc.manage.batch.delete.lib.fail.. The order of declaration does not affect any value.
     */
    String BATCH_DEL_LIB_FAIL_CELL_ONE = "home.doc.manage.batch.delete.lib.fail.cell.one";
    String BATCH_DEL_LIB_FAIL_CELL_TWO = "home.doc.manage.batch.delete.lib.fail.cell.two";
    String DOC_EARLIER_CELL_TWO = "doc.earlier.cell.two";
    String DOC_EARLIER_CELL_THREE = "doc.earlier.cell.three";
    String DOC_EARLIER_TABLE_TIP = "doc.earlier.table.tip";
    String DOC_EARLIER_OK_BUTTON = "doc.earlier.ok.button";
    String DOC_EARLIER_CANCEL_BUTTON = "doc.earlier.cancel.button";
    String DOC_EARLIER_DELETE_TIP = "doc.earlier.delete.tip";
    String DOC_EARLIER_DELETE_COMPLETE = "doc.earlier.delete.complete";
    String DOC_EARLIER_DELETE_TIP_CONTEXT = "doc.earlier.delete.tip.context";
    String DOUBLE_CLICK_LIB_LOAD_PAGE_TITLE = "double.click.lib.load.page.title";
    String DOUBLE_CLICK_LIB_LOAD_PAGE_TIPS = "double.click.lib.load.page.tips";

    /**
     * The details dialog has a button title, a dialog title and eight field-label keys, all under
     * home.details..
     */
    String HOME_DETAILS_BUTTON_TITLE = "home.details.button.title";
    String HOME_DETAILS_DIALOG_TITLE = "home.details.dialog.title";
    String HOME_DETAILS_LIB_NAME = "home.details.lib.name";
    String HOME_DETAILS_LIB_VERSION = "home.details.lib.version";
    String HOME_DETAILS_PRODUCT_NAME = "home.details.product.name";
    String HOME_DETAILS_PRODUCT_VERSION = "home.details.product.version";
    String HOME_DETAILS_LIB_ID = "home.details.lib.id";
    String HOME_DETAILS_LIB_SIZE = "home.details.lib.size";
    String HOME_DETAILS_LIB_ISSUEDATE = "home.details.lib.issuedate";
    String HOME_DETAILS_LIB_PATH = "home.details.lib.path";

    String HOME_ICS_RELATION_LIB_COLLAPSE = "home.ics.relation.lib.collapse";
    String HOME_ICS_RELATION_LIB_EXPAND = "home.ics.relation.lib.expand";
    String HOME_ICS_RELATION_LIB_MISSED_TITLE = "home.ics.relation.lib.missed.title";
    String HOME_ICS_RELATION_LIB_QUERY_EMPTY_CONTENT_TITLE =
            "home.ics.relation.lib.query.empty.content.title";
    /**
     * The value reads authorized.query.content.title, without the un prefix that the field name
     * carries. It still differs from every other value in this file.
     */
    String HOME_ICS_RELATION_LIB_UNAUTHORIZED_QUERY_CONTENT_TITLE =
            "home.ics.relation.lib.authorized.query.content.title";
    String HOME_ICS_RELATION_LIB_QUERY_EMPTY_TITLE =
            "home.ics.relation.lib.query.empty.title";
    String HOME_ICS_RELATION_LIB_AUTHORIZED_QUERY_EMPTY_CONTENT =
            "home.ics.relation.lib.authorized.query.empty.content";
    String HOME_ICS_RELATION_LIB_LOADING_CONTENT =
            "home.ics.relation.lib.loading.content";
    String HOME_ICS_RELATION_LIB_UNAUTHORIZED_QUERY_EMPTY_CONTENT =
            "home.ics.relation.lib.unauthorized.query.empty.content";
    String HOME_ICS_RELATION_LIB_QUERY_EMPTY_CONFIRM_BUTTON =
            "home.ics.relation.lib.query.empty.confirm.button";
    String HOME_ICS_RELATION_LIB_QUERY_EMPTY_CANCEL_BUTTON =
            "home.ics.relation.lib.query.empty.cancel.button";
    String HOME_ICS_RELATION_LIB_QUERY_MISSED_CANCEL_BUTTON =
            "home.ics.relation.lib.query.missed.cancel.button";
    String HOME_ICS_RELATION_LIB_QUERY_MISSED_CONTENT_TITLE =
            "home.ics.relation.lib.query.missed.content.title";
    String HOME_ICS_RELATION_LIB_QUERY_MISSED_CONTENT =
            "home.ics.relation.lib.query.missed.content";
    /**
     * These two keys switch back to the hdx. prefix, as the comparison-window keys do.
     */
    String HDX_LIB_LOADING_CONTENT_TITLE = "hdx.lib.loading.content.title";
    String HDX_LIB_LOADING_CONTENT = "hdx.lib.loading.content";
    /**
     * AD_CLOSE_BTN_TEXT has a prefix of its own, ad., and belongs to none of the groups above.
     */
    String AD_CLOSE_BTN_TEXT = "ad.close.btn.text";
}
