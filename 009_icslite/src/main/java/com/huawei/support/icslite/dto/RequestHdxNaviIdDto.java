/*
 * Carries an ICS- or HDX-form document id plus optional navigation ids; the id checks run in the
 * Default group and naviIds is unchecked.
 */
package com.huawei.support.icslite.dto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RequestHdxNaviIdDto {

    @NotBlank(message = "docId cannot be blank")
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$")
    private String docId;

    private String naviIds;
}
