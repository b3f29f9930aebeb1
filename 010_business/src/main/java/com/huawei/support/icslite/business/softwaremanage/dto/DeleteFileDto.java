package com.huawei.support.icslite.business.softwaremanage.dto;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 删除文件
 */
@Getter
@Setter
public class DeleteFileDto {
    /**
     * 文件ID
     */
    @NotEmpty
    private List<@Min(value = 1L) @Max(value = Integer.MAX_VALUE) Integer> fileIds;

    /**
     * 删除类型
     */
    @Pattern(regexp = "^[01]$")
    private String type;
}
