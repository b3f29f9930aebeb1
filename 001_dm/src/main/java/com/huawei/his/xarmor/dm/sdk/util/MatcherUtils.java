/*
 * Shared helpers for taking values out of code lines. parseValue returns a matcher with three
 * capturing groups: a double-quoted value, a single-quoted value, or the token after = or :. Only
 * one of the groups is set per match, and getSize reports the count so callers can loop over them.
 * calculateLength builds a fixed-width line-range tag, and hasBothLettersAndDigits tests a value
 * for mixed ASCII letters and digits.
 */
package com.huawei.his.xarmor.dm.sdk.util;

import com.huawei.his.xarmor.dm.sdk.constants.Constant;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 代码行取值的公共正则和行号附加信息
 */
public class MatcherUtils {
    /**
     * 双引号、单引号之间的内容，或 = / : 之后的值
     */
    private static final Pattern VALUE_PATTERN = Pattern.compile("\"([^\"]*)\"|'([^']*)'|[=:]\\s*([^\\s\"',;]+)");

    private static final int GROUP_SIZE = 3;

    private MatcherUtils() {
    }

    public static Matcher parseValue(String text) {
        return VALUE_PATTERN.matcher(text);
    }

    public static int getSize() {
        return GROUP_SIZE;
    }

    /**
     * 行号附加信息，固定 Constant.LINE_TAG_LEN 个字符，例如 LINE:00000003,00000005
     *
     * @param startLine 起始行
     * @param endLine 结束行
     * @return 附加信息
     */
    public static String calculateLength(int startLine, int endLine) {
        // For example, (3, 5) gives LINE_TAG followed by 00000003,00000005. A line number above
        // eight digits widens the tag.
        return String.format(Locale.ROOT, "%s%08d,%08d", Constant.LINE_TAG, startLine, endLine);
    }

    /**
     * 是否同时含有字母和数字
     *
     * @param value 内容
     * @return 同时含有字母和数字时为 true
     */
    public static boolean hasBothLettersAndDigits(String value) {
        if (value == null) {
            return false;
        }
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Only ASCII letters count, so "é1" is false while "a1" is true. The loop stops as
            // soon as both kinds have been seen.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                hasLetter = true;
            } else if (ch >= '0' && ch <= '9') {
                hasDigit = true;
            }
            if (hasLetter && hasDigit) {
                return true;
            }
        }
        return false;
    }
}
