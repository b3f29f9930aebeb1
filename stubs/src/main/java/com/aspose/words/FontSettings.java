// Stand-in for Aspose.Words for Java (not served anywhere reachable): font folder setting; the folder's TrueType fonts are used for PDF output.
package com.aspose.words;

public class FontSettings {
    private static final FontSettings DEFAULT = new FontSettings();

    private volatile String fontsFolder;

    public static FontSettings getDefaultInstance() {
        return DEFAULT;
    }

    public void setFontsFolder(String fontFolder, boolean recursive) {
        this.fontsFolder = fontFolder;
    }

    String getFontsFolder() {
        return fontsFolder;
    }
}
