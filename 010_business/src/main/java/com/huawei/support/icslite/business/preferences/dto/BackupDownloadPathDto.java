package com.huawei.support.icslite.business.preferences.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 *  备份下载路径信息
 */
@Getter
@Setter
@NoArgsConstructor
public class BackupDownloadPathDto {
    /**
     * id
     */
    private String id;

    /**
     * 路径类型
     */
    private String type;

    /**
     * 备份下载路径
     */
    private String backupPath;
}
