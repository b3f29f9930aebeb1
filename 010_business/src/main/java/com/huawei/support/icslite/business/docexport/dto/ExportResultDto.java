/*
 * Status of an export request, defaulting to no existing task, normal export, usable license and
 * enough space; chained setters return this, so several flags can be set in one expression.
 */
package com.huawei.support.icslite.business.docexport.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class ExportResultDto {
    /**
     * 导出是否已有任务集合，默认没有任务
     */
    private boolean hasTask = false;

    /**
     * 当前是否正常导出，默认正常
     */
    private boolean normalExport = true;

    /**
     * 当前license是否可用，默认可用
     */
    private boolean licenseEnabled = true;

    /**
     * 导出路径空间是否足够，默认足够
     */
    private boolean hasEnoughSpace = true;

    /**
     * 错误码
     */
    private String errorCode;
}
