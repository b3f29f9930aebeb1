package com.huawei.support.icslite.business.softwaresearch.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 产品线信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ProductLineVo {
    /**
     * 产品线编码
     */
    private String productLineId;

    /**
     * 产品线名称
     */
    private String productLineName;
}
