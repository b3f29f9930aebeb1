package com.huawei.support.icslite.business.offlinedownload.dto;

import lombok.Data;

/**
 * 支持网站返回的离线下载任务
 */
@Data
public class OnlineDownloadUrlDto {
    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 下载链接
     */
    private String downloadUrl;
}
