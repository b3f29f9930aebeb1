package com.huawei.support.icslite.business.preferences.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 下载设置类
 */
@Getter
@Setter
@Accessors(chain = true)
public class DownloadSettingDto {
    /**
     * 默认下载路径
     */
    private String path;

    /**
     * 最大下载数量
     */
    private String number;

    /**
     * 下载最大速度值
     */
    private String speed;

    /**
     * 下载速度值类型
     */
    private String speedType;

    /**
     * 备份下载路径
     */
    private List<BackupDownloadPathDto> backupDownloadDirs;
}
