// Stand-in for Aspose.Words for Java (not served anywhere reachable): section start kinds.
package com.aspose.words;

public final class SectionStart {
    public static final int CONTINUOUS = 0;
    public static final int NEW_PAGE = 2;

    private SectionStart() {
    }
}
