/*
 * Holds export-document text keys as constant strings, all starting with "export."; as
 * compile-time constants they are copied into the classes that read them, so a changed value needs
 * those classes recompiled.
 */
package com.huawei.support.icslite.constant;

/**
 * 导出文档国际化资源key
 *
 */
public interface I18nExportKeyConstants {

    String EXPORT_SELECT_NODE_DIALOG_TIPS = "export.select.node.dialog.tips";

    String EXPORT_NODE_MORE_THAN_MAX = "export.node.save.more.than.max";

    /**
     * The overflow text is split into parts, with two keys for the save limit and three for the
     * portal limit.
     */
    String EXPORT_NODE_MORE_THAN_MAX_TWO = "export.node.save.more.than.max.two";
    String EXPORT_PORTAL_NODE_MORE_THAN_MAX_ONE = "export.portal.node.more.than.max.one";
    String EXPORT_PORTAL_NODE_MORE_THAN_MAX_TWO = "export.portal.node.more.than.max.two";
    String EXPORT_PORTAL_NODE_MORE_THAN_MAX_THREE = "export.portal.node.more.than.max.three";

    String EXPORT_SAVE_PROGRESS_FINISH_PERCENT = "export.save.progress.finish.percent";

    String EXPORT_SAVE_SUCCESS = "export.save.success";

    String EXPORT_SAVE_ERROR_TASK = "export.save.task.error";

    String EXPORT_PART_SAVED_ERROR_TASK = "export.part.save";

    String EXPORT_SAVE_ERROR_TASK_HELP = "export.save.task.error.help";

    String EXPORT_SAVE_CANCEL_SUCCESS = "export.save.cancel.success";

    String EXPORT_PORTAL_SELECT_NODE_DIALOG_TITLE = "export.portal.select.node.dialog.title";

    /**
     * Both button keys take the "export.tips.button." prefix, although their names start with
     * EXPORT_SAVE_.
     */
    String EXPORT_SAVE_RESELECT = "export.tips.button.reselect";

    String EXPORT_SAVE_CANCEL_SAVE = "export.tips.button.cancel.save";

    String EXPORT_PREPARE_TO_SAVE = "export.prepare.to.save.tips";

    String EXPORT_CREATING_DOCUMENT = "export.creating.document";

}
