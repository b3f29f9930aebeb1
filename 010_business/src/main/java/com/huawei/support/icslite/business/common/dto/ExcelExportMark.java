package com.huawei.support.icslite.business.common.dto;

/**
 * 标记性接口
 */
public interface ExcelExportMark {

}
