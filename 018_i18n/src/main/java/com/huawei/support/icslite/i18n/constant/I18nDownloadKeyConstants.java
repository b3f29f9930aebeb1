package com.huawei.support.icslite.i18n.constant;

/**
 * hdx 资源包下载相关国际化key
 * 
 *
 */
public interface I18nDownloadKeyConstants {

	/**
	 * 下载状态tips，错误
	 */
	String DOWNLOAD_STATUS_TIPS_ERROR = "download.detail.tips.error";
	/**
	 * 下载状态tips，已暂停
	 */
	String DOWNLOAD_STATUS_TIPS_PAUSE = "download.detail.tips.pause";
	/**
	 * 下载状态tips，正在下载
	 */
	String DOWNLOAD_STATUS_TIPS_DOWNLOADING = "download.detail.tips.downloading";
	/**
	 * 下载状态tips，待下载
	 */
	String DOWNLOAD_STATUS_TIPS_WAITING = "download.detail.tips.waiting";
	/**
	 * 下载状态tips，已完成
	 */
	String DOWNLOAD_STATUS_TIPS_COMPLETED = "download.detail.tips.completed";
	/**
	 * 下载文件状态，校验
	 */
	String DOWNLOAD_FILE_STATUS_VALIDATE = "download.file.status.validate";
	/**
	 * 下载库状态，等待
	 */
	String DOWNLOAD_LIB_STATUS_WAITING = "download.lib.status.waiting";
	/**
	 * 下载库状态，转换
	 */
	String DOWNLOAD_LIB_STATUS_SWITCH = "download.lib.status.switch";
	/**
	 * 下载耗时超时
	 */
	String DOWNLOAD_SPEND_TIME_EXCEED = "download.spend.time.exceed";

}
