/*
 * Export request that adds three string fields to the inherited document id and save file name;
 * the Lombok all-args constructor sets only these three, not the inherited ones.
 */
package com.huawei.support.icslite.business.docexport.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ExportDocDto extends ExportBaseDto {


    /**
     * 图内索引ID
     */
    private String reDocId;

    /**
     * pid的URL
     */
    private String pidId;

    /**
     * 图内索引URL
     */
    private String naviIds;
}
