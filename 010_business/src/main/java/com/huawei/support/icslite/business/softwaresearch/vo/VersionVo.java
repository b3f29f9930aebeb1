/*
 * Version record read from JSON, where Jackson aliases let differently named input keys fill the
 * same fields.
 */
package com.huawei.support.icslite.business.softwaresearch.vo;

import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.Data;

@Data
public class VersionVo {
    private String versionId;
    private String versionName;
    /**
     * An input key of either publishTime or releaseTime lands here; writing uses the field name.
     */
    @JsonAlias({"publishTime","releaseTime"})
    private String publishTime;
    @JsonAlias(value = {"versionCBL"})
    private String versionCbl;
    private String versionR;
}
