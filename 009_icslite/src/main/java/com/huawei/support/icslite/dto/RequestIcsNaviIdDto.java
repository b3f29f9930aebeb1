/*
 * Carries an ICS document id with optional navigation ids. Unlike the HDX variant, only "ICS"
 * followed by 1–47 allowed characters passes, checked in the Default group.
 */
package com.huawei.support.icslite.dto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RequestIcsNaviIdDto {

    @NotBlank(message = "docId cannot be blank")
    @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$")
    private String docId;

    private String naviIds;
}
