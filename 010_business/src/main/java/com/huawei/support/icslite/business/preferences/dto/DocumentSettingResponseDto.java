package com.huawei.support.icslite.business.preferences.dto;

import lombok.Data;

/**
 * 文档路径配置信息（返回页面）
 */
@Data
public class DocumentSettingResponseDto {
    /**
     * 路径ID
     */
    private String id;

    /**
     * 文档路径
     */
    private String libPath;
}
