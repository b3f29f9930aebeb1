/*
 * Makes highlighted search snippets safe for HTML. Content is decoded and then encoded once with
 * HWEncoder. Afterwards the span and b tags used for highlighting are turned back into markup,
 * while any other markup stays escaped.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.util;

import com.huawei.wsf.core.HWDecoder;
import com.huawei.wsf.core.HWEncoder;

import org.apache.commons.lang3.StringUtils;

public class HighlightUtils {
    private static final String SUFFIX = "</span>";

    /**
     * The encoded forms of the tags are computed once, when the class loads, and serve as the
     * search patterns in restoreFormatLabel.
     */
    private static final String ENCODE_SUFFIX = HWEncoder.encodeForHTML(SUFFIX);

    private static final String PREFIX_EN = "<span class=\"h_en\">";

    private static final String PREFIX_ZH = "<span class=\"h_zh\">";

    private static final String FRAGMENT_SEPARATOR_START = "<b>";

    private static final String ENCODE_FRAGMENT_SEPARATOR_START = HWEncoder.encodeForHTML(FRAGMENT_SEPARATOR_START);

    private static final String FRAGMENT_SEPARATOR_END = "</b>";

    private static final String ENCODE_FRAGMENT_SEPARATOR_END = HWEncoder.encodeForHTML(FRAGMENT_SEPARATOR_END);

    /**
     * Decoding before encoding keeps already-escaped input from being escaped twice. A lang of
     * "zh", in any case, selects the h_zh span; any other value, including null, selects h_en.
     */
    public static String encodeHighLightPieces(String content, String lang) {
        String defaultPreFix = PREFIX_EN;
        if ("zh".equalsIgnoreCase(lang)) {
            defaultPreFix = PREFIX_ZH;
        }
        String highPieces = HWDecoder.decodeForHTML(content);
        highPieces = HWEncoder.encodeForHTML(highPieces);
        highPieces = restoreFormatLabel(highPieces, defaultPreFix);
        return highPieces;
    }

    /**
     * Blank text is returned unchanged. Only the given prefix is restored, so a span carrying the
     * other language's class stays escaped.
     */
    public static String restoreFormatLabel(String highlightText, String defaultPreFix) {
        if (StringUtils.isBlank(highlightText)) {
            return highlightText;
        }

        String encodeDefaultPreFix = HWEncoder.encodeForHTML(defaultPreFix);
        String text = highlightText.replaceAll(encodeDefaultPreFix, defaultPreFix);
        text = text.replaceAll(ENCODE_SUFFIX, SUFFIX);
        text = text.replaceAll(ENCODE_FRAGMENT_SEPARATOR_START, FRAGMENT_SEPARATOR_START);
        text = text.replaceAll(ENCODE_FRAGMENT_SEPARATOR_END, FRAGMENT_SEPARATOR_END);

        return text;
    }

}
