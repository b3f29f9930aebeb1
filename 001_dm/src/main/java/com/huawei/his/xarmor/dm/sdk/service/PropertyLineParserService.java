/*
 * Extracts the value from key=value or key: value lines through a single capture group.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 配置类文件（properties、yml、sh、ini ...）按行解析，取 key=value 或 key: value 中的值，
 * 值两侧的引号不计入
 */
public class PropertyLineParserService extends LineParser {
    /**
     * A key cannot start with '#', '=', ':' or whitespace, so comment lines fail to match. For
     * password = "abc" # x, group 1 is abc.
     */
    private static final Pattern PROPERTY_VALUE_PATTERN =
            Pattern.compile("^\\s*[^#=:\\s][^=:]*[=:]\\s*[\"']?([^\"'#]*)[\"']?");

    @Override
    public Matcher parseValue(String text) {
        return PROPERTY_VALUE_PATTERN.matcher(text);
    }

    @Override
    public int getMatcherSize() {
        return 1;
    }
}
