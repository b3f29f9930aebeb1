package com.huawei.support.icslite.business.softwaresearch.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 公共属性
 */
@Getter
@Setter
public class SoftwareBaseSearchDto {

    /**
     * 领域
     */
    private String domain;

    /**
     * 产品线编号
     */
    private String productLineId;

    /**
     * 产品编号
     */
    private String productId;

    /**
     * 产品线名称
     */
    private String productLineName;

    /**
     * 产品名称
     */
    private String productName;

    /**
     * 版本名称
     */
    private String versionName;

    /**
     * 语言
     */
    private String lang;

    /**
     * 版本id
     */
    private String versionId;
}
