package com.huawei.support.icslite.business.softwaresearch.vo;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

/**
 * 历史搜索返回对象
 */
@ToString
@Data
@Builder
public class ProductSuggestVo {
    /**
     * 产品线编码
     */
    private String productLineId;

    /**
     * 产品线名称
     */
    private String productLineName;

    /**
     * 产品编码
     */
    private String productId;

    /**
     * 产品名称
     */
    private String productName;
}
