package com.huawei.support.icslite.business.softwaresearch.vo;

import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 实体基类
 */
@Data
@NoArgsConstructor
@ToString
public class FileBaseVo {
    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 大小
     */
    private String fileSize;

    /**
     * 发布日期
     */

    private String publishTime;
    /**
     * 下载链接
     */
    private String downloadUrl;

    /**
     * 是否有下载权限
     */
    private boolean hasPermission = CustomizeConfigServiceHandler.getInstance().isIgnoreDownloadPermission();
}
