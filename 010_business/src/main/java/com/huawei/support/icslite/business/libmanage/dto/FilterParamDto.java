package com.huawei.support.icslite.business.libmanage.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 资料列表筛选参数
 *
 */
@Getter
@Setter
public class FilterParamDto {
    /**
     * 资料名称（包含匹配）
     */
    private String libNameInput;

    /**
     * 产品版本
     */
    private List<String> productVs;

    /**
     * 资料版本
     */
    private List<String> libVs;

    /**
     * 发布日期（包含匹配）
     */
    private String issueDateInput;

    /**
     * 索引状态
     */
    private List<String> indexProgressStatuses;
}
