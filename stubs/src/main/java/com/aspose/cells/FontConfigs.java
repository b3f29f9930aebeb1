// Stand-in for Aspose.Cells for Java (not served anywhere reachable): font folder setting (kept; HTML output names no font files).
package com.aspose.cells;

public final class FontConfigs {
    private static volatile String fontFolder;

    private FontConfigs() {
    }

    public static void setFontFolder(String fontFolderPath, boolean recursive) {
        fontFolder = fontFolderPath;
    }
}
