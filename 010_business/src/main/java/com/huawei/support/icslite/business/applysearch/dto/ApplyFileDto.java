package com.huawei.support.icslite.business.applysearch.dto;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.Data;

/**
 * The pattern accepts exactly one character: 1 or 2. The list must be non-empty, and each
 * entry is validated too.
 */
@Data
public class ApplyFileDto {
    /**
     * 产品
     */
    @Pattern(regexp = "^[12]$")
    private String domain;

    /**
     * 申请计划列表
     */
    @NotEmpty
    @Valid
    private List<ApplyVersionDto> applyVersionList;
}
