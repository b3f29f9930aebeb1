/*
 * Groups a list of products with one policy file. The chained setters return this, so they can be
 * strung together.
 */
package com.huawei.support.icslite.business.softwaresearch.dto;

import com.huawei.support.icslite.business.softwaresearch.dto.heds.PolicyFileVo;
import com.huawei.support.icslite.business.softwaresearch.vo.ProductVo;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Tree Vo of PolicyFile
 */
@NoArgsConstructor
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class ProductInfoVo {
    /**
     * Starts as an empty list, so a new object returns an empty list rather than null until it is
     * replaced.
     */
    private List<ProductVo> productVos = new ArrayList<>();

    private PolicyFileVo policyFile;
}
