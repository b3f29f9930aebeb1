/*
 * Document search criteria: it adds a page setting and a document type key to the base search
 * fields.
 */
package com.huawei.support.icslite.business.softwaresearch.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 软件对应文档搜索条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class HedsSoftwareDocumentSearchDto extends SoftwareBaseSearchDto {
    private SoftwareDocumentPageDto page;

    private String documentTypeKey;
}
