/*
 * Mutable base carrier for an export's document id and save file name.
 */
package com.huawei.support.icslite.business.docexport.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExportBaseDto {
    /**
     * 手册的传入的唯一ID
     */
    private String docId;

    /**
     * 保存文件名称
     */
    private String saveFileName;
}
