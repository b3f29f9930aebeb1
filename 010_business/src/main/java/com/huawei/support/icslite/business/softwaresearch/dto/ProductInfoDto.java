package com.huawei.support.icslite.business.softwaresearch.dto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 产品信息
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ProductInfoDto {
    /**
     * 产品ID
     */
    private String productId;

    /**
     * 产品名称
     */
    private String productName;
}
