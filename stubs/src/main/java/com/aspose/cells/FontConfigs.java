// Stand-in for Aspose.Cells for Java (not served anywhere reachable): font folder setting (no effect: HTML output names no font files).
package com.aspose.cells;

public final class FontConfigs {
    private FontConfigs() {
    }

    public static void setFontFolder(String fontFolderPath, boolean recursive) {
    }
}
