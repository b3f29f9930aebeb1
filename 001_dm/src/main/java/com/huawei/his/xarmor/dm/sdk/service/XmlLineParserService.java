/*
 * Line parser for XML that pulls out values in double quotes, in single quotes, or between a '>'
 * and the next '</'.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlLineParserService extends LineParser {

    /**
     * 支持正则表达式模式，提取引号之间或标签之间的内容
     */
    private static final Pattern QUOTED_CONTENT_PATTERN = Pattern.compile(
            "\"([^\"]*)\"|'([^']*)'|>([^>]*)</");

    public XmlLineParserService() {
    }

    @Override
    public Matcher parseValue(String processedValue) {
        return XmlLineParserService.QUOTED_CONTENT_PATTERN.matcher(processedValue);
    }

    @Override
    public int getMatcherSize() {
        // Matches the pattern's three capture groups; for <a b="x">y</a>, group 1 yields x and
        // then group 3 yields y.
        return 3;
    }
}
