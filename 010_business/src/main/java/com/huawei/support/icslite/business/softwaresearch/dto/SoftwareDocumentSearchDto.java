package com.huawei.support.icslite.business.softwaresearch.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 手册资料查询条件
 */
@Getter
@Setter
public class SoftwareDocumentSearchDto extends SoftwareBaseSearchDto {
    /**
     * 资料类型
     */
    private String documentTypeKey;

    /**
     * 数据类型
     */
    private String dataType;

    /**
     * 页码
     */
    private int pageIndex;

    /**
     * 每页数量
     */
    private int pageSize;

    /**
     * 分页信息
     */
    private SoftwareDocumentPageDto page;
}
