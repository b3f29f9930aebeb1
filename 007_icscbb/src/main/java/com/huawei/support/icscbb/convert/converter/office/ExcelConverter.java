/*
 * Loads a spreadsheet with Aspose.Cells, turns on text wrapping for all cells of each sheet, and
 * refits every used row's height before saving the workbook as HTML to the destination path. The
 * template sets the license and font folder on library-wide state before each conversion. Errors
 * from loading, styling or saving are logged and not rethrown, and the finally block disposes any
 * workbook that was created.
 */
package com.huawei.support.icscbb.convert.converter.office;

import com.aspose.cells.FontConfigs;
import com.aspose.cells.License;
import com.aspose.cells.Style;
import com.aspose.cells.StyleFlag;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;

import java.io.InputStream;

/**
 * Excel文档转换器
 */
public class ExcelConverter extends OfficeConverterTemplate {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ExcelConverter.class);

    @Override
    protected void initializeLicense(InputStream licenseStream){
        new License().setLicense(licenseStream);
    }

    /**
     * The folder is applied only if the path exists; otherwise the previous font setting stays.
     * FontConfigs is static, so this affects every workbook in the process, and passing false
     * means subfolders are not searched.
     */
    @Override
    protected void setFontsDir(String fontsDir) {
        if (IcsFileUtils.isExist(fontsDir)) {
            FontConfigs.setFontFolder(fontsDir, false);
        }
    }

    @Override
    protected void convertToHtml(InputStream sourceInputStream, String destPath) {
        // The workbook starts as null so that the finally block can tell whether construction
        // succeeded before calling dispose.
        Workbook excel = null;
        try {
            excel = new Workbook(sourceInputStream);
            modifyExcelStyle(excel);
            // 12: HTML save format
            excel.save(destPath, 12);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "ExcelConverter convertToHtml is error.", e);
        } finally {
            if (excel != null) {
                excel.dispose();
            }
        }
    }

    private static void modifyExcelStyle(Workbook excel) throws Exception {
        WorksheetCollection sheets = excel.getWorksheets();
        if (sheets == null) {
            return;
        }
        for (int i = 0; i < sheets.getCount(); ++i) {
            Worksheet sheet = sheets.get(i);
            if (sheet == null) {
                continue;
            }
            // A new style is created for each sheet. The StyleFlag marks only wrap text, so
            // applyStyle changes wrapping and leaves the cells' other formatting as it was.
            Style wrapStyle = excel.createStyle();
            wrapStyle.setTextWrapped(true);
            StyleFlag flag = new StyleFlag();
            flag.setWrapText(true);
            sheet.getCells().applyStyle(wrapStyle, flag);
            // getMaxDataRow is the zero-based index of the last row with data and -1 for an empty
            // sheet, so the loop autofits rows 0 to max. For example, data in rows 0–9 gives 9 and
            // refits ten rows, while an empty sheet does not loop. Rows are autofitted after
            // wrapping is applied so their heights grow to show the wrapped text.
            for (int j = 0; j < sheet.getCells().getMaxDataRow() + 1; ++j) {
                sheet.autoFitRow(j);
            }
        }
    }
}
