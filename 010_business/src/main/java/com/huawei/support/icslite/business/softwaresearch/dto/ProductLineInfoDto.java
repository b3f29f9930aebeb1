/*
 * Holds a product line's id and name. The only constructor takes both values, in field order.
 */
package com.huawei.support.icslite.business.softwaresearch.dto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 产品线信息类
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class ProductLineInfoDto {
    private String productLineId;

    private String productLineName;

}
