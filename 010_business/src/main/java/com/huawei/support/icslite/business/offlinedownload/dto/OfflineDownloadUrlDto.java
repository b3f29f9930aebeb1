package com.huawei.support.icslite.business.offlinedownload.dto;

import lombok.Data;

/**
 * 支持网站离线下载任务（返回页面）
 */
@Data
public class OfflineDownloadUrlDto {
    /**
     * 任务ID
     */
    private String taskId;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 下载链接
     */
    private String downloadUrl;

    /**
     * 下载类型
     */
    private String downloadType;

    /**
     * 是否选中
     */
    private Boolean hasSelected;
}
