package com.huawei.support.icslite.business.softwaresearch.dto;

import lombok.Data;

/**
 * 分页
 *
 */
@Data
public class SoftwareDocumentPageDto {
    /**
     * 页面
     */
    private int pageIndex;

    /**
     * 页面大小
     */
    private int pageSize;
}
