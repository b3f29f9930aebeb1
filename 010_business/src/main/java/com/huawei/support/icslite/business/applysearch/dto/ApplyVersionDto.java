/*
 * One apply plan entry: a plan number and a version name, each required to be 1 to 256 characters
 * when validated.
 */
package com.huawei.support.icslite.business.applysearch.dto;

import jakarta.validation.constraints.Size;

import lombok.Data;

@Data
public class ApplyVersionDto {
    /**
     * 申请计划号
     */
    @Size(min = 1, max = 256, message = "Apply num hash not match")
    private String applyNum;

    /**
     * 版本号
     */
    @Size(min = 1, max = 256, message = "Version Name hash not match")
    private String versionName;
}
