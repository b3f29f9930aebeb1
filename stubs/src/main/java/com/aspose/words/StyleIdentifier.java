// Stand-in for Aspose.Words for Java (not served anywhere reachable): built-in style numbers (Normal, Heading 1-9, TOC 1-9).
package com.aspose.words;

public final class StyleIdentifier {
    public static final int NORMAL = 0;
    public static final int HEADING_1 = 1;
    public static final int TOC_1 = 19;

    private StyleIdentifier() {
    }
}
