/*
 * Data holder for one application record: the product line and product objects, application
 * number, version, status, time and URL.
 */
package com.huawei.support.icslite.business.applysearch.vo;

import com.huawei.support.icslite.business.softwaresearch.vo.ProductLineVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductVo;

import lombok.Data;

/**
 * The primitive boolean makes Lombok generate isHasCommonApp rather than getHasCommonApp, and an
 * unset value reads as false, never null.
 */
@Data
public class ApplyVo {
    /**
     * productLine
     */
    private ProductLineVo productLine;

    /**
     * product
     */
    private ProductVo product;

    /**
     * applyNum
     */
    private String applyNum;

    /**
     * versionId
     */
    private String versionId;

    /**
     * versionName
     */
    private String versionName;

    /**
     * applyStatus
     */
    private StatusVo applyStatus;

    /**
     * applyTime
     */
    private String applyTime;

    /**
     * applyUrl
     */
    private String applyUrl;

    /**
     * hasCommonApp
     */
    private boolean hasCommonApp;
}
