/*
 * Request body for download task operations. Validation limits type to one character and category
 * to 1, 2 or 3. Each task ID must be exactly 36 characters, and validation cascades into every
 * restart task.
 */
package com.huawei.support.icslite.dto;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * 下载任务操作（暂停、开始、删除、恢复、重新开始）
 */
@Data
public class RequestDownloadOperateDto {
    /**
     * 为"1"时操作该分类下的全部任务，否则只操作所给任务
     */
    @Length(max = 1)
    private String type;

    /**
     * 任务分类
     */
    @Pattern(regexp = "^[123]$")
    private String category;

    private String startTime;

    private String endTime;

    /**
     * 任务ID
     */
    private List<@Length(min = 36, max = 36) String> taskIds;

    /**
     * 重新开始的任务
     */
    @Valid
    private List<RequestTaskDto> requestTaskDtos;
}
