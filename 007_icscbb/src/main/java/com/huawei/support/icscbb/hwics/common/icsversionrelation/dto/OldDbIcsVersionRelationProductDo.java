/*
 * Carries a version-relation product record for the older database layout. It adds four string
 * fields to the inherited ones, and each starts as an empty string rather than null.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.dto;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * ICS版本关系产品对象
 *
 */
@Getter
@Setter
public class OldDbIcsVersionRelationProductDo extends IcsVersionRelationProductDo {

    private String resourceLibName = StringUtils.EMPTY;
    private String productVersion = StringUtils.EMPTY;
    private String language = StringUtils.EMPTY;
    private String resourceLibVersion = StringUtils.EMPTY;
}
