// Stand-in for Aspose.Cells for Java (not served anywhere reachable): output formats of Workbook.save.
package com.aspose.cells;

public final class SaveFormat {
    public static final int HTML = 12;

    private SaveFormat() {
    }
}
