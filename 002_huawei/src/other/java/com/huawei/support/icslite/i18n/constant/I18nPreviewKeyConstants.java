package com.huawei.support.icslite.i18n.constant;

/**
 * I18n预览模块Key
 *
 */
public interface I18nPreviewKeyConstants {
    /**
     * 文档预览报错提示信息
     */
     String DOC_PREVIEW_ERROR_MSG_TIP = "doc.preview.error.msg.tip";

    /**
     * 从eSight链接跳转预览页面（存在/unknown过渡页）
     */
     String BROWSE_HDX_TOPIC_DOWNLOAD_URL_THREE_PARAM =
        "browse.hdx.topic.download.url.three.param";
    /**
     * 从eSight链接跳转预览页面（存在/unknown过渡页）
     */
     String BROWSE_HDX_TOPIC_DOWNLOAD_SOURCE_URL =
        "browse.hdx.topic.download.source.url";
    /**
     * 查看原文
     */
     String DOC_PREVIEW_VIEW_ORIGINAL_FILE = "doc.preview.view.original.file";
    /**
     * 查看原文
     */
     String DOC_PREVIEW_VIEW_ORIGINAL_FILE_TITLE = "doc.preview.view.original.file.title";
    /**
     * 从ics/lite文档管理列表跳转/unknown路径
     */
     String BROWSE_ICS_TOPIC_DOWNLOAD_URL_TWO_PARAM =
        "browse.ics.topic.download.url.two.param";
    /**
     * 从ics/lite文档管理列表跳转/unknown路径
     */
     String BROWSE_ICS_TOPIC_DOWNLOAD_SOURCE_URL =
        "browse.ics.topic.download.source.url";
}
