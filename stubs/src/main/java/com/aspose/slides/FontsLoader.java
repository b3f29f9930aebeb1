// Stand-in for Aspose.Slides for Java (not served anywhere reachable): external font folders (kept; POI renders with the JVM's fonts).
package com.aspose.slides;

public final class FontsLoader {
    private static volatile String[] folders = new String[0];

    private FontsLoader() {
    }

    public static void loadExternalFonts(String[] fontFolders) {
        folders = fontFolders == null ? new String[0] : fontFolders.clone();
    }
}
