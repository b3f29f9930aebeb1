/*
 * Lombok @Data bean carrying an online document query result: a total count, the document type
 * terms and the matching document rows.
 */
package com.huawei.support.icslite.business.onlinelib.dto;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 在线文档查询结果
 */
@Data
@NoArgsConstructor
public class OfficeQueryResultDto {
    private Integer total;
    private List<OfficeTypeTermDto> typeList;
    private List<OfficeDocInfoDto> rows;

    public OfficeQueryResultDto(Integer total, List<OfficeTypeTermDto> typeList, List<OfficeDocInfoDto> docList) {
        this.total = total;
        this.typeList = typeList;
        // The docList argument is stored in the rows field.
        this.rows = docList;
    }

}
