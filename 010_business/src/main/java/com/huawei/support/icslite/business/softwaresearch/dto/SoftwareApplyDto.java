/*
 * Holds the fields of a software apply request. The field names match the parameter names in
 * SoftwareSearchConstants, with nid as the software id.
 */
package com.huawei.support.icslite.business.softwaresearch.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 申请软件
 */
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SoftwareApplyDto {

    private String domain;

    private String productLineId;

    private String productId;

    private String versionName;

    private String versionId;

    private String nid;

}
