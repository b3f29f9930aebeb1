/*
 * Request body for checking a directory path.
 */
package com.huawei.support.icslite.business.softwaremanage.dto;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * 软件管理算法页-点击验证路径的请求参数dto
 *
 */
@Data
public class DirPathDto {
    /**
     * Needs a non-whitespace character and at most 244 characters.
     */
    @NotBlank
    @Length(min = 1, max = 244)
    private String dirPath;

    /**
     * May be null; otherwise it must be at least 1.
     */
    @Min(value = 1L)
    @Max(value = Integer.MAX_VALUE)
    private Integer dirId;
}
