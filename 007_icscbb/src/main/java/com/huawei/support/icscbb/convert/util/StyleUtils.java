/*
 * Changes the table-of-contents styles of an Aspose Words document in place, using the style
 * identifiers held in the list below.
 */
package com.huawei.support.icscbb.convert.util;

import com.aspose.words.Document;
import com.aspose.words.StyleCollection;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Style set util class.
 *
 */
public class StyleUtils {

    private static final double TABLE_OF_CONTENT_LINE_SPACING = 18d;

    private static final double TABLE_OF_CONTENT_FONT_SIZE = 10d;

    /**
     * Each of these nine identifiers is looked up in the document's style collection and changed
     * there, so the change reaches every paragraph that uses those styles.
     */
    private static final List<Integer> TOC_STYLE_IDENTIFIER_LIST =
            Collections.unmodifiableList(Arrays.asList(19, 20, 21, 22, 23, 24, 25, 26, 27));

    private StyleUtils() {
    }

    /**
     * Set toc style.
     *
     * @param document              document.
     * @param isSettingHtmlTocStyle whether to also apply the html toc style (blue, underlined).
     */
    public static void setTocStyle(Document document, boolean isSettingHtmlTocStyle) {
        if (document == null) {
            return;
        }
        StyleCollection styles = document.getStyles();
        for (int styleIdentifier : TOC_STYLE_IDENTIFIER_LIST) {
            // Line spacing 18 and font size 10 are set, and bold is cleared, for each listed style
            // whatever the flag says.
            styles.getByStyleIdentifier(styleIdentifier).getParagraphFormat().setLineSpacing(TABLE_OF_CONTENT_LINE_SPACING);
            styles.getByStyleIdentifier(styleIdentifier).getFont().setSize(TABLE_OF_CONTENT_FONT_SIZE);
            styles.getByStyleIdentifier(styleIdentifier).getFont().setBold(false);
            // Color and underline change only when the flag is true. With false, any color or
            // underline already on the style stays as it was.
            if (isSettingHtmlTocStyle) {
                styles.getByStyleIdentifier(styleIdentifier).getFont().setColor(Color.BLUE);
                styles.getByStyleIdentifier(styleIdentifier).getFont().setUnderline(7);
            }
        }
    }
}
