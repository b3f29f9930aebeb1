/*
 * Carries a download-list export request whose category and time bounds are checked by Bean
 * Validation in the Default group before use.
 */
package com.huawei.support.icslite.dto;

import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RequestDownloadExcelDto {

    @Pattern(regexp = "^[12]$", message = "Category not match downloading or completed")
    private String category;

    @Pattern(regexp = "^\\d{0,13}$", message = "Input date time length must in 13")
    private String startTime;

    @Pattern(regexp = "^\\d{0,13}$", message = "Input date time length must in 13")
    private String endTime;
}
