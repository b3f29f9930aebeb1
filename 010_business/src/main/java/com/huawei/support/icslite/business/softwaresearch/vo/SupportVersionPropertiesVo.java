/*
 * Plain holder for four string properties of a supported version; Lombok generates accessors,
 * equals, hashCode and toString.
 */
package com.huawei.support.icslite.business.softwaresearch.vo;

import lombok.Data;

@Data
public class SupportVersionPropertiesVo {
    private String versionFor;
    private String versionType;
    private String versionDesc;
    private String reclaimTime;
}
