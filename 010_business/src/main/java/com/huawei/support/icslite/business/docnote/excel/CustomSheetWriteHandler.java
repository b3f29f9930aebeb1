/*
 * Right after easyExcel creates a sheet, sets one workbook cell style with data format index 49 as
 * the default style of columns 0 to 19, so later cells there take that format.
 */
package com.huawei.support.icslite.business.docnote.excel;

import com.alibaba.excel.write.handler.SheetWriteHandler;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.metadata.holder.WriteWorkbookHolder;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.streaming.SXSSFSheet;

/**
 * easyExcel利用POI(HSSF和XSSF)写Excel类,设置单元格为文本格式
 *
 */
public class CustomSheetWriteHandler implements SheetWriteHandler {

    @Override
    public void afterSheetCreate(WriteWorkbookHolder writeWorkbookHolder,
        WriteSheetHolder writeSheetHolder) {
        // The cast holds only for a streaming SXSSF workbook; any other sheet type throws
        // ClassCastException here.
        SXSSFSheet sheet = (SXSSFSheet) writeSheetHolder.getSheet();
        CellStyle cellStyle = writeWorkbookHolder.getCachedWorkbook().createCellStyle();
        cellStyle.setDataFormat((short) 49);
        for (int i = 0; i < 20; i++) {
            sheet.setDefaultColumnStyle(i, cellStyle);
        }
    }
}
