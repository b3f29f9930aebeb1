// Stand-in for Aspose.Slides for Java (not served anywhere reachable): output formats of Presentation.save.
package com.aspose.slides;

public final class SaveFormat {
    public static final int HTML = 13;

    private SaveFormat() {
    }
}
