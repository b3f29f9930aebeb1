// Stand-in for Aspose.Words for Java (not served anywhere reachable): break kinds DocumentBuilder.insertBreak takes.
package com.aspose.words;

public final class BreakType {
    public static final int PAGE_BREAK = 1;
    public static final int SECTION_BREAK_NEW_PAGE = 3;

    private BreakType() {
    }
}
