/*
 * Request body for deleting directories.
 */
package com.huawei.support.icslite.business.softwaremanage.dto;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 软件管理算法页-点击删除文件夹请求参数dto
 *
 */
@Getter
@Setter
public class DeleteDirDto {
    /**
     * Needs at least one entry, and each id must be at least 1.
     */
    @NotEmpty
    private List<@Min(value = 1L) @Max(value = Integer.MAX_VALUE) Integer> dirIds;

    @Pattern(regexp = "^[01]$")
    private String type;
}
