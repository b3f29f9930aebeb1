package com.huawei.support.icslite.business.softwaresearch.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 产品
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ProductVo {
    /**
     * 产品ID
     */
    private String productId;

    /**
     * 产品名称
     */
    private String productName;
}
