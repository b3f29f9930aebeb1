// Stand-in for Aspose.Cells for Java (not served anywhere reachable): the cells of a worksheet (Apache POI sheet).
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Sheet;

public class Cells {
    private final Worksheet worksheet;

    Cells(Worksheet worksheet) {
        this.worksheet = worksheet;
    }

    /**
     * Applies the flagged style properties to every cell of the sheet.
     *
     * @param style style
     * @param flag  properties to apply
     */
    public void applyStyle(Style style, StyleFlag flag) {
        if (flag.getWrapText()) {
            worksheet.wrapText = style.isTextWrapped();
        }
    }

    /**
     * Index of the last row holding data, -1 for an empty sheet.
     *
     * @return zero-based row index
     */
    public int getMaxDataRow() {
        Sheet sheet = worksheet.sheet;
        return sheet.getPhysicalNumberOfRows() == 0 ? -1 : sheet.getLastRowNum();
    }
}
