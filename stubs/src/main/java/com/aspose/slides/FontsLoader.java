// Stand-in for Aspose.Slides for Java (not served anywhere reachable): external font folders (no effect: POI renders with the JVM's fonts).
package com.aspose.slides;

public final class FontsLoader {
    private FontsLoader() {
    }

    public static void loadExternalFonts(String[] fontFolders) {
    }
}
