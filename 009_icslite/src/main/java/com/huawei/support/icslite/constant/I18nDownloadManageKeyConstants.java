/*
 * Holds dotted string keys for download-management internationalized text, grouped by comment into
 * navigation, header, add window, task details, statuses, buttons, empty-list content, dialogs,
 * paging, and export and time filters. Each field is implicitly public, static and final, and its
 * literal is a compile-time constant, so javac copies the value into every class that reads it. A
 * changed value therefore needs those classes recompiled, not only this interface. Every value but
 * HOME_DOWNLOAD_AUTHORIZATION_TIP begins with "download.".
 */
package com.huawei.support.icslite.constant;

/**
 * 下载管理国际化资源key集合<br>
 * 
 */
public interface I18nDownloadManageKeyConstants {
	
	/* 导航 */
	String DOWNLOAD_NAVI_PARENT_MANAGE = "download.navi.parent.manage";
	/**
	 * The second-level navigation keys extend "download.navi." with ".second.", while the parent
	 * key above uses ".parent.", so the level is carried in the value itself.
	 */
	String DOWNLOAD_NAVI_SECOND_DOWNLOADING = "download.navi.second.downloading";
    String DOWNLOAD_NAVI_SECOND_COMPLETED = "download.navi.second.completed";
    /**
     * The trash-box key is separate from the trash-box empty-list key and the restore button keys
     * further down, which have values of their own.
     */
    String DOWNLOAD_NAVI_SECOND_TRASHBOX = "download.navi.second.trashbox";
    
	/* 顶部 */
	// 添加窗口标题
	String DOWNLOAD_HEADER_ADD_TITLE = "download.header.add.title";
	// 全选
	String DOWNLOAD_HEADER_SELECT_ALL = "download.header.select.all";
	// 设置
	String DOWNLOAD_HEADER_SETTING = "download.header.setting";
	// 清空列表
	String DOWNLOAD_HEADER_CLEAR_LIST = "download.header.clear.list";
	
	/* 添加窗口 */
	// 添加窗口标题
	String DOWNLOAD_ADD_WIN_TITLE = "download.add.win.title";
	// URL
	String DOWNLOAD_ADD_WIN_URL = "download.add.win.url";
	// URL输入框提示
	String DOWNLOAD_ADD_WIN_URL_TIPS = "download.add.win.url.tips";
	// 文件名
	String DOWNLOAD_ADD_WIN_FILENAME = "download.add.win.filename";
	// 存储目录
	String DOWNLOAD_ADD_WIN_DIR = "download.add.win.dir";
	// 开始下载按钮
	String DOWNLOAD_ADD_WIN_DOWNLOAD = "download.add.win.download";
	// 取消按钮
	String DOWNLOAD_ADD_WIN_CANCEL = "download.add.win.cancel";
	// 链接为空
	String DOWNLOAD_ADD_TIPS_URL_NULL = "download.add.tips.url.null";
	// 链接超长
	String DOWNLOAD_ADD_TIPS_URL_EXCEED = "download.add.tips.url.exceed";
	// 文件名为空
	String DOWNLOAD_ADD_TIPS_FILENAME_NULL = "download.add.tips.filename.null";
	// 文件名非法
	String DOWNLOAD_ADD_TIPS_FILENAME_ILLEGAL = "download.add.tips.filename.illegal";
	// 文件名超长
	String DOWNLOAD_ADD_TIPS_FILENAME_EXCEED = "download.add.tips.filename.exceed";
	// 文件路径为空
	String DOWNLOAD_ADD_TIPS_DIR_NULL = "download.add.tips.dir.null";
	// 文件路径非法
	String DOWNLOAD_ADD_TIPS_DIR_ILLEGAL = "download.add.tips.dir.illegal";
	// 文件路径超长
	String DOWNLOAD_ADD_TIPS_DIR_EXCEED = "download.add.tips.dir.exceed";
	// 文件路径不存在
	String DOWNLOAD_ADD_TIPS_DIR_NOT_EXISTS = "download.add.tips.dir.notexists";
	
	/* 任务详情信息 */
	String DOWNLOAD_DETAIL_TIPS_TASK_INFO = "download.detail.tips.task.info";
	/**
	 * Detail keys share the prefix "download.detail.tips." and each field name is its suffix
	 * upper-cased with dots turned into underscores, e.g. "file.name" gives
	 * DOWNLOAD_DETAIL_TIPS_FILE_NAME.
	 */
	String DOWNLOAD_DETAIL_TIPS_FILE_NAME = "download.detail.tips.file.name";
	String DOWNLOAD_DETAIL_TIPS_TASK_STATUS = "download.detail.tips.task.status";
	String DOWNLOAD_DETAIL_TIPS_STORE_DIR = "download.detail.tips.store.dir";
	String DOWNLOAD_DETAIL_TIPS_FILE_SIZE = "download.detail.tips.file.size";
	String DOWNLOAD_DETAIL_TIPS_ALREADY_SIZE = "download.detail.tips.already.size";
	String DOWNLOAD_DETAIL_TIPS_SPEND_TIME = "download.detail.tips.spend.time";
	/**
	 * The value ends in an upper-case "Time", unlike the other detail keys; String comparison is
	 * case-sensitive, so anything matching this key must spell it "start.Time" exactly.
	 */
	String DOWNLOAD_DETAIL_TIPS_START_TIME = "download.detail.tips.start.Time";
	String DOWNLOAD_DETAIL_TIPS_COMPLETE_TIME = "download.detail.tips.complete.time";
	String DOWNLOAD_DETAIL_TIPS_URL = "download.detail.tips.url";
	String DOWNLOAD_DETAIL_TIPS_AVG_SPEED = "download.detail.tips.avg.speed";
	
	/* 任务状态 */
	String DOWNLOAD_STATUS_TIPS_ERROR = "download.detail.tips.error";
    /**
     * Although named STATUS, these values use the same "download.detail.tips." prefix as the
     * detail keys above, so a new detail key must avoid the suffixes error, pause, downloading,
     * waiting and completed, or it would share a value with a status key.
     */
    String DOWNLOAD_STATUS_TIPS_PAUSE = "download.detail.tips.pause";
    String DOWNLOAD_STATUS_TIPS_DOWNLOADING = "download.detail.tips.downloading";
    String DOWNLOAD_STATUS_TIPS_WAITING = "download.detail.tips.waiting";
    String DOWNLOAD_STATUS_TIPS_COMPLETED = "download.detail.tips.completed";
	
	/* 按钮提示 */
	// 在线浏览
	String DOWNLOAD_TIPS_ONLINE_BROWSE = "download.tips.online.browse";
	// 批量 开始按钮
	String DOWNLOAD_BTN_BATCH_START = "download.btn.batch.start";
	// 批量 暂停按钮
	String DOWNLOAD_BTN_BATCH_PAUSE = "download.btn.batch.pause";
	// 批量 删除按钮
	String DOWNLOAD_BTN_BATCH_DELETE = "download.btn.batch.delete";
	// 批量 重新下载按钮
	String DOWNLOAD_BTN_BATCH_AGAIN = "download.btn.batch.again";
	// 批量 还原按钮
	String DOWNLOAD_BTN_BATCH_RESTORE = "download.btn.batch.restore";
	// 单项 开始按钮
	String DOWNLOAD_BTN_SINGLE_START = "download.btn.single.start";
	// 单项 暂停按钮
	String DOWNLOAD_BTN_SINGLE_PAUSE = "download.btn.single.pause";
	// 单项 打开目录按钮
	String DOWNLOAD_BTN_SINGLE_OPENDIR = "download.btn.single.opendir";
	// 单项 删除按钮
	String DOWNLOAD_BTN_SINGLE_DELETE = "download.btn.single.delete";
	// 单项 详情按钮
	String DOWNLOAD_BTN_SINGLE_INFO = "download.btn.single.info";
	// 单项 打开文件按钮
	String DOWNLOAD_BTN_SINGLE_OPENFILE = "download.btn.single.openfile";
	// 单项 重新下载按钮
	String DOWNLOAD_BTN_SINGLE_AGAIN = "download.btn.single.again";
	// 单项 还原按钮
	String DOWNLOAD_BTN_SINGLE_RESTORE = "download.btn.single.restore";
	
	/* 内容 */
	// 下载中无内容提示
	String DOWNLOAD_CONTENT_DOWNLOADING_NO_TIPS = "download.content.downloading.no.tips";
	// 下载中等待提示
	String DOWNLOAD_CONTENT_DOWNLOADING_WAITING_TIPS = "download.content.downloading.waiting.tips";
	
	//无内容前缀
	String DOWNLOAD_CONTENT_NO_TIPS_PREFFIX = "download.content.no.tips.preffix";
	// 无内容后缀
	String DOWNLOAD_CONTENT_NO_TIPS_SUFFIX = "download.content.no.tips.suffix";
	// 已完成无内容提示
	String DOWNLOAD_CONTENT_COMPLETED_NO_TIPS = "download.content.completed.no.tips";
	// 回收站无内容提示
	String DOWNLOAD_CONTENT_TRASHBOX_NO_TIPS = "download.content.trashbox.no.tips";
	// 下载文件成功
	String DOWNLOAD_TIPS_DOWNLOAD_SUCCESS = "download.tips.download.success";
	// 删除文件
	String DOWNLOAD_DELETE_FILE_TEXT = "download.delete.file.text";

	// 删除提示标题
	String DOWNLOAD_DELETE_TIPS_TITLE = "download.delete.tips.title";
	// 删除提示内容
	String DOWNLOAD_DELETE_TIPS_CONTENT = "download.delete.tips.content";
	// 重新下载提示标题
	String DOWNLOAD_RESTART_TIPS_TITLE = "download.restart.tips.title";
	// 重新下载提示内容
	String DOWNLOAD_RESTART_TIPS_CONTENT = "download.restart.tips.content";
	// 清空列表标题
	String DOWNLOAD_CLEAR_TIPS_TITLE = "download.clear.tips.title";
	// 清空列表内容
	String DOWNLOAD_CLEAR_TIPS_CONTENT = "download.clear.tips.content";
	// 确认按钮
	String DOWNLOAD_TIPS_BUTTON_CONFIRM = "download.tips.button.confirm";
	// 取消按钮
	String DOWNLOAD_TIPS_BUTTON_CANCEL = "download.tips.button.cancel";

    // 重复提示窗口  标题
    String DOWNLOAD_REPEATED_TIPS_TITLE = "download.repeated.tips.title";
    // 重复提示窗口  内容
    String DOWNLOAD_REPEATED_TIPS_CONTENT = "download.repeated.tips.content";
    // 重复提示窗口  下载按钮
    String DOWNLOAD_REPEATED_BUTTON_DOWNLOAD = "download.repeated.button.download";
    // 删除并重新下载提示内容
    String DOWNLOAD_DELETE_RESTART_TIPS_CONTENT = "download.delete.restart.tips.content";

    // 重新下载列表中无文件
    String DOWNLOAD_NO_FILE_TITLE = "download.no.file.title";
    // 重新下载列表无文件内容提示
    String DOWNLOAD_NO_FILE_CONTENT = "download.no.file.content";

    // 不能添加下载任务    标题
    String DOWNLOAD_ADD_TIPS_EXCEED_LIMIT_TITLE = "download.add.tips.exceed.limit.title";
    // 不能添加下载任务    内容
    String DOWNLOAD_ADD_TIPS_EXCEED_LIMIT_CONTENT = "download.add.tips.exceed.limit.content";

    //校验弹窗
    String DOWNLOAD_FILE_STATUS_VALIDATE = "download.file.status.validate";
    /**
     * WAITING, LOADING, LOADED and LOADFAILED all take the "download.lib.status." prefix.
     */
    String DOWNLOAD_LIB_STATUS_WAITING = "download.lib.status.waiting";
    String DOWNLOAD_LIB_STATUS_LOADING = "download.lib.status.loading";
    /**
     * Named SOFT but valued under "download.lib.status.", while the other two SOFT keys use
     * "download.soft.status."; match on the value, not the name.
     */
    String DOWNLOAD_SOFT_STATUS_VERIFYING = "download.lib.status.verifying";
    String DOWNLOAD_LIB_STATUS_LOADED = "download.lib.status.loaded";
    String DOWNLOAD_SOFT_STATUS_VERIFIED = "download.soft.status.verified";
    /**
     * The value is the verified key's value with ".failed" appended:
     * "download.soft.status.verified.failed".
     */
    String DOWNLOAD_SOFT_STATUS_VERIFY_FAILED = "download.soft.status.verified.failed";
    String DOWNLOAD_LIB_STATUS_LOADFAILED = "download.lib.status.loadfailed";

    String DOWNLOAD_TO_LOGIN_AUTHORIZED = "download.to.login.authorized";
    // 下载任务详情
    String DOWNLOAD_VIEW_DETAIL_MESSAGE = "download.view.detail.message";
    //离线下载按钮名称
    String DOWNLOAD_OFFLINE_BUTTON = "download.offline.button";

    //选中离线任务数据提示
    String DOWNLOAD_OFFLINE_TASK_SELECT_TIP = "download.offline.task.select.tip";
    //离线文件路径
    String DOWNLOAD_OFFLINE_FILE_PATH = "download.offline.file.path";
    //离线文件名
    String DOWNLOAD_OFFLINE_FILE_NAME = "download.offline.file.name";
    /**
     * This is the only value in this interface that begins with "home." instead of "download.", so
     * a bulk change to the "download." prefix would not reach it.
     */
    String HOME_DOWNLOAD_AUTHORIZATION_TIP = "home.download.authorization.tip";

    // 任务数量超限弹窗
    String DOWNLOAD_LIBS_OVERFLOW_TITLE = "download.libs.overflow.title";
    // 任务数量超限弹窗
    String DOWNLOAD_LIBS_OVERFLOW_TEXT_ONE = "download.libs.overflow.text.one";
    // 任务数量超限弹窗
    String DOWNLOAD_LIBS_OVERFLOW_TEXT_TWO = "download.libs.overflow.text.two";

    //分页
    //总共
    String DOWNLOAD_PAGER_TIPS_TOTAL_ONE = "download.pager.tips.total.one";
    /**
     * The total text is split into ONE and TWO keys, as are the overflow and selection texts, and
     * each half is a separate key with its own value.
     */
    String DOWNLOAD_PAGER_TIPS_TOTAL_TWO = "download.pager.tips.total.two";

    //已选中
    String DOWNLOAD_PAGER_TIPS_SELECT_ONE = "download.pager.tips.select.one";
    /**
     * The selected-count text uses the same ONE/TWO split.
     */
    String DOWNLOAD_PAGER_TIPS_SELECT_TWO = "download.pager.tips.select.two";

    //离线下载网络异常
    String DOWNLOAD_OFFLINE_NETWORK_ERROR = "download.offline.network.error";

    // CPU占用过高弹窗的内容
	String DOWNLOAD_SPEED_CPU_MUCH = "download.speed.tips.content";

	// CPU占用高弹窗的限速设置按钮
	String DOWNLOAD_SPEED_SETTINGS = "download.speed.tips.settings";
	
	// CPU占用高弹窗的忽略按钮
	String DOWNLOAD_SPEED_IGNORE = "download.speed.tips.ignore";
	
	// CPU占用高弹窗的标题
	String DOWNLOAD_SPEED_TITLE = "download.speed.tips.title";

	// 网络或代理连接异常提示
	String NETWORK_ERROR_OR_PROXY_ERROR_URL = "download.error.conn.exception.url";

	/** 导出 */
    String DOWNLOAD_EXPORT_HEAD = "download.export.head";

    /**
     * The export button key and its hover key differ only by the ".hover" suffix, and the time
     * button below follows the same pattern.
     */
    String DOWNLOAD_EXPORT_BUTTON = "download.export.button";

    String DOWNLOAD_EXPORT_BUTTON_HOVER = "download.export.button.hover";

    /**
     * All time-filter keys share "download.time.", which the start, end, confirm and reset keys
     * extend with the field or button name.
     */
    String DOWNLOAD_TIME_BUTTON = "download.time.button";

    String DOWNLOAD_TIME_BUTTON_HOVER = "download.time.button.hover";

    String DOWNLOAD_TIME_START_TIME = "download.time.start.time";

    String DOWNLOAD_TIME_END_TIME = "download.time.end.time";

    String DOWNLOAD_TIME_CONFIRM_BUTTON = "download.time.confirm.button";

    String DOWNLOAD_TIME_RESET_BUTTON = "download.time.reset.button";
    
    /**
     * Despite the SUPPORT name, the value stays under "download.", like the keys above it.
     */
    String SUPPORT_SIGN_MESSAGE = "download.support.sign.message";
}
