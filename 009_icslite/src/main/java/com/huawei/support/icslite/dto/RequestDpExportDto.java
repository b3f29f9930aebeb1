/*
 * Extends the export request with a navigation document and a source file path; neither added
 * field carries a constraint.
 */
package com.huawei.support.icslite.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RequestDpExportDto extends RequestExportDto {
    private String docNav;
    private String originFilePath;
}
