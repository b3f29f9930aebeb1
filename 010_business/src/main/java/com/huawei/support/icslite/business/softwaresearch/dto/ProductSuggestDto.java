/*
 * Holds one suggested product line paired with one suggested product. Both start as null until
 * set.
 */
package com.huawei.support.icslite.business.softwaresearch.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Suggested product line and product
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ProductSuggestDto {
    private ProductLineInfoDto productLine;

    private ProductInfoDto product;
}
