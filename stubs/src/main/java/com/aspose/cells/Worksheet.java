// Stand-in for Aspose.Cells for Java (not served anywhere reachable): a worksheet (Apache POI sheet).
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class Worksheet {
    final Sheet sheet;
    boolean wrapText;

    Worksheet(Sheet sheet) {
        this.sheet = sheet;
    }

    public Cells getCells() {
        return new Cells(this);
    }

    public String getName() {
        return sheet.getSheetName();
    }

    /**
     * Lets the row grow with its content (the HTML row takes its height from the cells).
     *
     * @param rowIndex zero-based row index
     */
    public void autoFitRow(int rowIndex) {
        Row row = sheet.getRow(rowIndex);
        if (row != null) {
            row.setHeight((short) -1);
        }
    }
}
