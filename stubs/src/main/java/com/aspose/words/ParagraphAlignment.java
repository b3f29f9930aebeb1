// Stand-in for Aspose.Words for Java (not served anywhere reachable): paragraph alignments.
package com.aspose.words;

public final class ParagraphAlignment {
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    private ParagraphAlignment() {
    }
}
