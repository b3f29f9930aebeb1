package com.huawei.support.icslite.i18n.constant;

/**
 * hdx 预览资源包相关国际化key
 * 
 *
 */
public interface I18nPreviewKeyConstants {

	/**
	 * 文件预览错误信息提示
	 */
	String DOC_PREVIEW_ERROR_MSG_TIP = "doc.preview.error.msg.tip";
	/**
	 * 文件预览授权信息不足导致错误，提示
	 */
	String DOC_PREVIEW_LICENSE_ERROR_MSG_TIP = "doc.preview.license.error.msg.tip";

	/**
	 * 鲲鹏on-line帮助主题下载url地址
	 */
	String BROWSE_HDX_TOPIC_DOWNLOAD_URL_THREE_PARAM = "browse.hdx.topic.download.url.three.param";
	
	/**
	 * 鲲鹏on-line帮助主题下载url地址的resourceBundle中key
	 */
	String BROWSE_HDX_TOPIC_DOWNLOAD_SOURCE_URL = "browse.hdx.topic.download.source.url";
	
	/**
	 * 原文件菜单名称
	 */
	String DOC_PREVIEW_VIEW_ORIGINAL_FILE = "doc.preview.view.original.file";
	
	/**
	 * 原文件下载标题
	 */
	String DOC_PREVIEW_VIEW_ORIGINAL_FILE_TITLE = "doc.preview.view.original.file.title";
	

	/**
	 * ICS帮助主题下载url地址
	 */
	String BROWSE_ICS_TOPIC_DOWNLOAD_URL_TWO_PARAM = "browse.ics.topic.download.url.two.param";
	
	/**
	 * ICS帮助主题下载url地址的resourceBundle中key
	 */
	String BROWSE_ICS_TOPIC_DOWNLOAD_SOURCE_URL = "browse.ics.topic.download.source.url";
	
}
