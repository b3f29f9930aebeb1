/*
 * Defines the message keys for the favorites feature: its navigation entry, the buttons and tips
 * of the catalog and topic views, the favorites home page texts, the dialog for caching an online
 * topic locally, validation messages for the download-to-local-directory option, and the
 * clear-cache dialogs. The fields are plain String constants; as interface members they are
 * implicitly public, static and final, and their values must match entries in the message
 * resources. Because the values are compile-time constants, classes that use them embed the
 * strings and see a changed value only after recompiling.
 */
package com.huawei.support.icslite.constant;

/**
 * Every value begins with vir.folder. except BROWSE_VF_TOPIC_LOCATION_URL, which uses browse.vf.
 * Some values also drop words from their names, such as VIR_FOLDER_NO_TIP_TITLE holding
 * vir.folder.no.open.tip.title and VIR_FOLDER_CLEAR_CACHE_FILE_TIPS holding
 * vir.folder.clear.cache.tips, so look keys up in the resource files by value. The three PART keys
 * for the home page are separate entries, so each language file needs all of them.
 */
public interface I18nVirFolderKeyConstants {
	
	//收藏功能：固定项目名称
	String VIR_FOLDER_FIXED_LIB_NAME="vir.folder.fixed.lib.name";
	//收藏功能：收藏夹，左侧导航区的项目名称
	String VIR_FOLDER_LEFT_NAVI_TITLE="vir.folder.left.navi.title";
	
	//收藏功能：目录视图页，添加按钮标签
	String VIR_FOLDER_MENU_BUTTON_ADD="vir.folder.menu.button.add";
	//收藏功能：目录视图页，添加按钮提示语
	String VIR_FOLDER_MENU_BUTTON_ADD_TIP="vir.folder.menu.button.add.tip";
	//收藏功能：目录视图页，添加收藏项非zip格式，弹窗中显示的错误提示
	String VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_TITLE="vir.folder.menu.button.add.error.tip.title";
	//收藏功能：目录视图页，删除按钮标签
	String VIR_FOLDER_MENU_BUTTON_DELETE="vir.folder.menu.button.delete";
	//收藏功能：目录视图页，删除按钮提示语
	String VIR_FOLDER_MENU_BUTTON_DELETE_TIP="vir.folder.menu.button.delete.tip";
	//收藏功能：目录视图页，搜索功能的空tips
	String VIR_FOLDER_MENU_SEARCH_EMPTY_TIP="vir.folder.menu.search.empty.tip";
	//收藏功能：目录视图页，不透明和可以按钮下方monitor显示的文件个数
	String VIR_FOLDER_DETAILS_FILE_NUMS="vir.folder.details.file.nums";
	
	//收藏功能：专题视图，打开文件夹按钮标签
	String VIR_FOLDER_TOPIC_VIEW_OPEN_DIR_BTN="vir.folder.topic.view.open.dir.btn";
	//收藏功能：专题视图，打开文件夹按钮提示标签
	String VIR_FOLDER_TOPIC_VIEW_OPEN_DIR_BTN_TIPS="vir.folder.topic.view.open.dir.btn.tips";
	//收藏功能：专题视图，搜索功能的空tips
	String VIR_FOLDER_TOPIC_VIEW_SEARCH_EMPTY_TIP="vir.folder.topic.view.search.empty.tip";
	//收藏功能：专题视图，目录区域title提示
	String VIR_FOLDER_NAVI_TITLE="vir.folder.navi.title";
	//收藏功能：专题视图，直接打开资源包，规避IE播放mp4按钮方式打开的页面提示tips
	String VIR_FOLDER_TOPIC_VIEW_OPENED_ZIP_FILE_TIP="vir.folder.topic.view.opened.zip.file.tip";
	//收藏功能：专题视图，直接打开资源包，规避IE播放mp4按钮方式打开的页面提示告警
	String VIR_FOLDER_TOPIC_VIEW_OPENED_ZIP_FILE_ADVICE="vir.folder.topic.view.opened.zip.file.advice";
	//收藏功能：专题，虚拟目录下zip主题的链接（新URL规则，菜单树定制场景下，URL后面拼接ZIP文件的相对路径）
	String BROWSE_VF_TOPIC_LOCATION_URL="browse.vf.topic.location.url";
	
	//收藏功能：未收藏任何文档或者目录，首页显示的消息提示
	String VIR_FOLDER_NO_TIP_TITLE="vir.folder.no.open.tip.title";
	//收藏功能：首页，点击【左侧导航栏】区域【收藏夹】按钮后，上侧的title
	String VIR_FOLDER_BROWSE_HOME_PAGE_CONTENT_PART_ONE="vir.folder.browse.home.page.content.part.one";
	//收藏功能：首页，点击【左侧导航栏】区域【收藏夹】按钮后，中间广告位的title
	String VIR_FOLDER_BROWSE_HOME_PAGE_CONTENT_PART_TWO="vir.folder.browse.home.page.content.part.two";
	//收藏功能：首页，点击【左侧导航栏】区域【收藏夹】按钮后，底部的title
	String VIR_FOLDER_BROWSE_HOME_PAGE_CONTENT_PART_THREE="vir.folder.browse.home.page.content.part.three";
	
	//收藏功能：目录树，客户端缓存在线专题到本地的操作的dialog标题
	String VIR_FOLDER_OFFICE_TOPIC_CACHE_REMINDER_TITLE="vir.folder.office.topic.cache.reminder.title";
	//收藏功能：目录树，客户端缓存在线专题到本地的操作的dialog的内容的标题
	String VIR_FOLDER_OFFICE_TOPIC_CACHE_REMINDER_CONTENT_TITLE="vir.folder.office.topic.cache.reminder.content.title";
	//收藏功能：目录树，客户端缓存在线专题到本地的操作的dialog内容
	String VIR_FOLDER_OFFICE_TOPIC_CACHE_REMINDER_CONTENT="vir.folder.office.topic.cache.reminder.content";
	//收藏功能：目录树，客户端缓存在线专题到本地的操作的dialog按钮-是
	String VIR_FOLDER_OFFICE_TOPIC_CACHE_REMINDER_BUTTON_YES="vir.folder.office.topic.cache.reminder.button.yes";
	//收藏功能：目录树，客户端缓存在线专题到本地的操作的dialog按钮-否
	String VIR_FOLDER_OFFICE_TOPIC_CACHE_REMINDER_BUTTON_NO="vir.folder.office.topic.cache.reminder.button.no";

	//收藏功能：收藏“下载到本地目录”方式时，点击图标时候的校验失败提示tips
	String VIR_FOLDER_OFFICE_CREATE_ERROR="vir.folder.office.create.error";
	//收藏功能：收藏“下载到本地目录”方式时，点击图标时候的校验失败提示tips（目录树点击）
	String VIR_FOLDER_OFFICE_CREATE_ERROR_TIPS="vir.folder.office.create.error.tips";
	//收藏功能：收藏“下载到本地目录”方式时，校验过程中的状态提示
	String VIR_FOLDER_OFFICE_CREATING_TIPS="vir.folder.office.creating.tips";
	
	//收藏功能: 清理垃圾弹框
	//收藏功能: 清理垃圾标题
	String VIR_FOLDER_CLEAR_CACHE_TITLE="vir.folder.clear.cache.title";
	//收藏功能: 清理垃圾内容
	String VIR_FOLDER_CLEAR_CACHE_CONTENT="vir.folder.clear.cache.content";
	//收藏功能: 清理垃圾是按钮
	String VIR_FOLDER_CLEAR_CACHE_BUTTON_YES="vir.folder.clear.cache.button.yes";
	//收藏功能: 清理垃圾否按钮
	String VIR_FOLDER_CLEAR_CACHE_BUTTON_NO="vir.folder.clear.cache.button.no";
	//收藏功能:清理垃圾菜单项
	String VIR_FOLDER_CLEAR_CACHE_FILE="vir.folder.clear.cache.file";
	//收藏功能:点击清理垃圾提示
	String VIR_FOLDER_CLEAR_CACHE_FILE_TIPS="vir.folder.clear.cache.tips";
	//收藏功能:清理垃圾结果弹框按钮
	String VIR_FOLDER_CLEAR_CACHE_RESULT_BUTTON_YES="vir.folder.clear.cache.result.button.yes";
	//收藏功能:清理垃圾结果弹框标题
	String VIR_FOLDER_CLEAR_CACHE_RESULT_TITLE="vir.folder.clear.cache.result.title";
	//收藏功能:清理垃圾结果弹框正文
	String VIR_FOLDER_CLEAR_CACHE_RESULT_CONTENT="vir.folder.clear.cache.result.content";
}
