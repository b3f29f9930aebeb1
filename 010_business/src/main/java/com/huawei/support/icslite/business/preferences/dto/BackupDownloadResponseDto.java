package com.huawei.support.icslite.business.preferences.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 备份还原下载导出的响应实体
 */
@Getter
@Setter
@Accessors(chain = true)
public class BackupDownloadResponseDto {
    /**
     * 节点id
     */
    private String id;

    /**
     * 路径
     */
    private String path;

    /**
     * 业务错误码
     */
    private String errorCode;

    /**
     * 业务错误具体信息
     */
    private String errorMsg;
}
