package com.huawei.support.icslite.business.softwaresearch.vo;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 资料类型
 */
@Data
@NoArgsConstructor
public class DocumentFileTypeVo {
    /**
     * 资料类型key
     */
    private String documentTypeKey;

    /**
     * 资料类型名称
     */
    private String documentTypeName;
}
