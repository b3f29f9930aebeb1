/*
 * Describes one row of an EasyExcel export of download records, binding each String field to a
 * fixed column by index, with the class-level column width applying unless a field overrides it.
 */
package com.huawei.support.icslite.business.downloadmanage.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.alibaba.excel.annotation.write.style.ContentStyle;
import com.huawei.support.icslite.business.common.dto.ExcelExportMark;

import lombok.Getter;
import lombok.Setter;

/**
 * 
 * excel文件导出数据
 *
 */
@Getter
@Setter
@ColumnWidth(20)
@ContentStyle(dataFormat = 49)
public class DownloadExcelDto implements ExcelExportMark {
    /**
     * Column 0, whose width of 40 overrides the class default of 20.
     */
    @ExcelProperty(index = 0)
    @ColumnWidth(40)
    private String fileName;

    /**
     * Column 1, widened to 60, while columns 2 to 4 keep the default width of 20.
     */
    @ExcelProperty(index = 1)
    @ColumnWidth(60)
    private String downloadUrl;

    @ExcelProperty(index = 2)
    private String createTime;

    @ExcelProperty(index = 3)
    private String currentStatus;

    @ExcelProperty(index = 4)
    private String errorMsg;
}
