// Stand-in for Aspose.Cells for Java (not served anywhere reachable): the worksheets of a workbook.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

public class WorksheetCollection {
    private final List<Worksheet> worksheets = new ArrayList<>();

    WorksheetCollection(org.apache.poi.ss.usermodel.Workbook workbook) {
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            worksheets.add(new Worksheet(workbook.getSheetAt(i)));
        }
    }

    public int getCount() {
        return worksheets.size();
    }

    public Worksheet get(int index) {
        return worksheets.get(index);
    }
}
