package com.huawei.support.icslite.business.downloadmanage.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 
 * 下载上报的属性
 *
 */
@Getter
@Setter
public class DownloadReportDto {
    /**
     * 原始文件哈希
     */
    private String originSoftSha256;

    /**
     * 经安全机构签名后的文件
     * 哈希
     */
    private String serviceSoftSha256;

    /**
     * 原始文件签名哈希
     */
    private String originSoftVerifySha256;

    /**
     * 经安全机构签名哈希
     */
    private String serviceSoftVerifySha256;

    /**
     * 下载的NID
     */
    private String nid;

    /**
     * 下载文件的MID
     */
    private String mid;

    /**
     * 文件发布时间
     */
    private String date;

    /**
     * 下载文件类型
     */
    private String downloadType;
}
