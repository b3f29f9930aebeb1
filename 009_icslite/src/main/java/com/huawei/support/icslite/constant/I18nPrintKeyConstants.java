/*
 * Holds the message-resource keys that the print and save-to-file features look up for menu
 * entries, dialogs, buttons, progress and error messages. Only String constants are declared; as
 * interface fields they are implicitly public, static and final, so callers use them by name or by
 * implementing the interface. Each value is a key, not display text, so it must match an entry in
 * the message resources.
 */
package com.huawei.support.icslite.constant;

/**
 * 打印国际化字符串常量
 * 
 */
public interface I18nPrintKeyConstants {
	/**
	 * 左上角弹出框提示
	 */
	static final String DOC_NAVI_PRINT = "doc.navi.print";
	/**
	 * Compile-time constants like these are inlined into the classes that use them, so a changed
	 * key value takes effect there only after those classes are recompiled.
	 */
	static final String DOC_PAGE_PRINT = "doc.page.print";
	static final String DOC_PAGE_SAVE = "doc.page.save";

	/**
	 * 出现选择目录的对话框tips
	 */

	static final String PRINT_SELECT_NODE_DIALOG_TIPS = "print.select.node.dialog.tips";

	static final String PRINT_SELECT_NODE_DIALOG_TITLE = "print.select.node.dialog.title";

	static final String PRINT_SELECT_NODE_DIALOG_BUTTON_SAVE = "print.select.node.dialog.button.save";

	static final String PRINT_SELECT_NODE_DIALOG_BUTTON_CANCEL = "print.select.node.dialog.button.cancel";
	/**
	 * 浏览目录的tips
	 */
	static final String PRINT_OPEN_SAVE_FILE_PATH = "print.open.save.file.path";
	static final String PRINT_OPEN_SAVE_FILE_DIR = "print.open.save.file.dir";
	/**
	 * 保存成功提示的tips
	 */
	static final String PRINT_SAVE_SUCCESS = "print.save.success";
	static final String PRINT_SAVE_PAGE_SUCCESS_TIPS = "print.save.success.dialog.tips";

	/**
	 * The _ONE and _TWO keys are separate resource entries, so a message built from both needs
	 * both present in every language file.
	 */
	static final String PRINT_NODE_MORE_THAN_MAX_ONE = "print.node.save.more.than.max.one";
	static final String PRINT_NODE_MORE_THAN_MAX_TWO = "print.node.save.more.than.max.two";

	static final String PRINT_SAVE_PROCESS_IN = "print.save.process.in";
	static final String PRINT_SAVE_PROGRESS_FINISH_PERCENT = "print.save.progress.finish.percent";
	static final String PRINT_SAVE_PROCESS_CANCEL = "print.save.process.cancel";

	/**
	 * Names and values differ here: PRINT_SAVE_EXIST_TASK holds print.save.task.exists, so search
	 * the resource files by the value string, not by the constant name.
	 */
	static final String PRINT_SAVE_EXIST_TASK = "print.save.task.exists";
	static final String PRINT_SAVE_ERROR_TASK = "print.save.task.error";
	static final String PRINT_SAVE_DISK_ERROR_ONE = "print.save.disk.error.one";
	static final String PRINT_SAVE_DISK_ERROR_TWO = "print.save.disk.error.two";
	static final String PRINT_SAVE_LICENSE_ERROR = "print.save.license.error";

	static final String PRINT_MENU_CURRENT_NODE = "print.menu.current.node";
	static final String PRINT_MENU_CURRENT_CODE_AND_SUBNODES = "print.menu.current.code.and.subnodes";
	static final String PRINT_MENU_SELECTED_NODES = "print.menu.selected.nodes";

	static final String PRINT_SELECT_NODE_TIPS = "print.select.node.tips";
	static final String PRINT_SELECT_NODE_TIPS_TITLE = "print.select.node.tips.title";
	static final String PRINT_TIPS_BUTTON_CONTINUE = "print.tips.button.continue";
	static final String PRINT_TIPS_BUTTON_OK = "print.tips.button.ok";
	static final String PRINT_TIPS_BUTTON_CANCEL = "print.tips.button.cancel";
	static final String PRINT_TIPS_BUTTON_CLOSE = "print.tips.button.close";

	static final String PRINT_CANCEL_SUCCESS = "print.cancel.success";

	/**
	 * The value print.select.no.html.tips leaves out the DIALOG part of the constant name.
	 */
	static final String PRINT_SELECT_NO_HTML_DIALOG_TIPS = "print.select.no.html.tips";

	static final String PRINT_PREPARE_TO_PRINT_TIPS = "print.prepare.to.print.tips";

	static final String PRINT_TIPS_BUTTON_RESELECT = "print.tips.button.reselect";

	static final String PRINT_TIPS_BUTTON_CANCEL_PRINT = "print.tips.button.cancel.print";

	static final String PRINT_TIPS_BUTTON_GOTO_PRINT = "print.tips.button.goto.print";

	/**
	 * 准备打印提示
	 */
	static final String PRINT_CREATING_DOCUMENT = "print.creating.document";
	/**
	 * 文档部分信息失败提示tips
	 */
	static final String PRINT_PART_SAVED_ERROR_TASK = "print.part.save";
	/**
	 * 文档保存成功点击查看
	 */
	static final String PRINT_VIEW_PAGE = "print.view.page";
	/**
	 * 打印任务失败帮助论坛
	 */
	static final String PRINT_FAIL_TIP_FORUM_LINK = "print.task.error.help";
}
