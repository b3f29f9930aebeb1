/*
 * Keys for document notes: the note button and add dialog with its validation tips, the note list,
 * the notes home page with export, import, date filter and detail fields, three BROWSE URL keys,
 * Excel head and import failure messages, and a date filter dialog with calendar labels.
 */
package com.huawei.support.icslite.constant;

public interface I18nDocNoteKeyConstants {
    String DOC_NOTE_BUTTON = "doc.note.button";

    String DOC_NOTE_ADD_NOTE = "doc.note.add.note";

    String DOC_NOTE_PAGE_SELECTION_REPEAT_TIP = "doc.note.page.selection.repeat.tip";

    String DOC_NOTE_ADD_NOTE_DIALOG_TITLE = "doc.note.add.note.dialog.title";

    String DOC_NOTE_ADD_NOTE_DIALOG_CONTENT = "doc.note.add.note.dialog.content";

    String DOC_NOTE_ADD_NOTE_DIALOG_BUTTON_SAVE = "doc.note.add.note.dialog.button.save";

    String DOC_NOTE_ADD_NOTE_DIALOG_BUTTON_CANCEL = "doc.note.add.note.dialog.button.cancel";

    /**
     * Three add-dialog validation keys: empty title, special characters in the title, and too many
     * notes.
     */
    String DOC_NOTE_ADD_NOTE_DIALOG_TITLE_EMPTY_TIP = "doc.note.add.note.dialog.title.empty.tip";

    String DOC_NOTE_ADD_NOTE_DIALOG_TITLE_CONTAIN_SPECIAL_CHARA_TIP = "doc.note.add.note.dialog.title.contain.special.chara.tip";

    String DOC_NOTE_ADD_NOTE_DIALOG_NOTE_NUM_EXCEED_LIMIT_TIP = "doc.note.add.note.dialog.note.num.exceed.limit.tip";

    /**
     * List keys cover the list itself, comments, title, edit, delete and delete confirmation.
     */
    String DOC_NOTE_LIST = "doc.note.list";

    String DOC_NOTE_COMMENTS = "doc.note.comments";

    String DOC_NOTE_LIST_TITLE = "doc.note.list.title";

    String DOC_NOTE_LIST_EDIT = "doc.note.list.edit";

    String DOC_NOTE_LIST_DELETE = "doc.note.list.delete";

    String DOC_NOTE_LIST_DELETE_CONFIRM = "doc.note.list.delete.confirm";

    String DOC_NOTE_TOPIC_TIP = "doc.note.topic.tip";

    String DOC_NOTE_EDIT_NOTE_RESET = "doc.note.edit.note.reset";

    String DOC_NOTE_EDIT_NOTE_SAVE_TIP = "doc.note.edit.note.save.tip";

    /**
     * Home-page action keys: export, export all and import.
     */
    String DOC_NOTE_HOME_EXPORT_BUTTON = "doc.note.home.export.button";

    String DOC_NOTE_HOME_EXPORT_ALL_BUTTON = "doc.note.home.export.all.button";

    String DOC_NOTE_HOME_IMPORT_BUTTON = "doc.note.home.import.button";

    String DOC_NOTE_HOME_NO_INPUT_TIP = "doc.note.home.no.input.tip";

    String DOC_NOTE_HOME_TITLE = "doc.note.home.title";

    String DOC_NOTE_HOME_CONTENT = "doc.note.home.content";

    String DOC_NOTE_HOME_DATE = "doc.note.home.date";

    /**
     * This home-page date filter set (filter, start, end) is separate from the
     * DOC_NOTE_DATE_FILTER group further down.
     */
    String DOC_NOTE_HOME_DATE_FILTER = "doc.note.home.date.filter";

    String DOC_NOTE_HOME_DATE_START = "doc.note.home.date.start";

    String DOC_NOTE_HOME_DATE_END = "doc.note.home.date.end";

    String DOC_NOTE_HOME_CONFIRM_BUTTON = "doc.note.home.confirm.button";

    String DOC_NOTE_HOME_CANCEL_BUTTON = "doc.note.home.cancel.button";

    /**
     * The three BROWSE keys drop the doc.note prefix; their key strings name URLs: one with five
     * parameters including topicid, one with a note location, and one free.
     */
    String BROWSE_TOPIC_URL_FIVE_PARAM = "browse.topic.url.five.param.include.topicid";

    String BROWSE_HDX_TOPIC_INCLUDE_NOTE_LOCATION_URL = "browse.hdx.topic.include.note.location.url";

    String BROWSE_TOPIC_FREE_URL = "browse.hdx.topic.free.url";

    /**
     * Head-title key for the Excel note sheet.
     */
    String DOC_NOTE_EXCEL_HEAD_TITLE = "doc.note.excel.head.title";

    /**
     * Detail field keys: library name, version and id, plus product name and version.
     */
    String DOC_NOTE_HOME_DETAILS_LIB_NAME = "doc.note.home.details.lib.name";

    String DOC_NOTE_HOME_DETAILS_LIB_VERSION = "doc.note.home.details.lib.version";

    String DOC_NOTE_HOME_DETAILS_LIB_ID = "doc.note.home.details.lib.id";

    String DOC_NOTE_HOME_DETAILS_PRODUCT_NAME = "doc.note.home.details.product.name";

    String DOC_NOTE_HOME_DETAILS_PRODUCT_VERSION = "doc.note.home.details.product.version";

    /**
     * Tips tied to selecting notes for delete or export.
     */
    String DOC_NOTE_HOME_SELECT_DELETE_NOTE_TIP = "doc.note.home.select.delete.note.tip";

    String DOC_NOTE_HOME_SELECT_EXPORT_NOTE_TIP = "doc.note.home.select.export.note.tip";

    /**
     * Excel import failure keys: file size, too many rows, path, path handler, file format and
     * empty file.
     */
    String DOC_NOTE_EXCEL_IMPORT_FAIL_FILE_SIZE = "doc.note.excel.import.fail.file.size";

    String DOC_NOTE_EXCEL_IMPORT_EXCEED_MAX_ROWS = "doc.note.excel.import.exceed.max.rows";

    String DOC_NOTE_EXCEL_IMPORT_FAIL_PATH = "doc.note.excel.import.fail.path";

    String DOC_NOTE_EXCEL_IMPORT_FAIL_PATH_HANDLER = "doc.note.excel.import.fail.path.handler";

    String DOC_NOTE_EXCEL_IMPORT_FAIL_FILE_FORMAT = "doc.note.excel.import.fail.file.format";

    String DOC_NOTE_EXCEL_IMPORT_FAIL_FILE_EMPTY = "doc.note.excel.import.fail.file.empty";

    /**
     * Date filter dialog keys: title, start, end, confirm and reset, followed by calendar labels
     * and a confirm tip.
     */
    String DOC_NOTE_DATE_FILTER_TITLE = "doc.note.date.filter.title";

    String DOC_NOTE_DATE_FILTER_START = "doc.note.date.filter.start";

    String DOC_NOTE_DATE_FILTER_END = "doc.note.date.filter.end";

    String DOC_NOTE_DATE_FILTER_CONFIRM = "doc.note.date.filter.confirm";

    String DOC_NOTE_DATE_FILTER_RESET = "doc.note.date.filter.reset";

    /**
     * Calendar widget labels: close, previous and next month, today, month list and week day.
     */
    String DOC_NOTE_DATE_FILTER_CALENDAR_CLOSE = "doc.note.date.filter.calendar.close";

    String DOC_NOTE_DATE_FILTER_CALENDAR_PREV_MONTH = "doc.note.date.filter.calendar.prev.month";

    String DOC_NOTE_DATE_FILTER_CALENDAR_NEXT_MONTH = "doc.note.date.filter.calendar.next.month";

    String DOC_NOTE_DATE_FILTER_CALENDAR_TODAY = "doc.note.date.filter.calendar.today";

    String DOC_NOTE_DATE_FILTER_CALENDAR_MONTH_LIST = "doc.note.date.filter.calendar.month.list";

    String DOC_NOTE_DATE_FILTER_CALENDAR_WEEK_DAY = "doc.note.date.filter.calendar.week.day";

    String DOC_NOTE_DATE_FILTER_CONFIRM_TIP = "doc.note.date.filter.confirm.tip";
}
