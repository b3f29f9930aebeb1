package com.huawei.support.icslite.dto;

import jakarta.validation.constraints.Pattern;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 下载历史相关请求DTO
 */
@Data
@NoArgsConstructor
public class RequestDownloadDeleteDto {

    /**
     * 是否删除文件记录
     */
    @Pattern(regexp = "^true|false$")
    private String isDelFile;

    /**
     * 类型
     */
    @Pattern(regexp = "^[123]$")
    private String category;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;
}
