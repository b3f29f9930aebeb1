package com.huawei.support.icscbb.util.string;

import java.util.Locale;

/**
 * 字符串工具类：沿用 commons-lang3 StringUtils 的空值安全方法，并补充项目自用的方法
 *
 * @since 2020-01-01
 */
public final class StringUtils extends org.apache.commons.lang3.StringUtils {
    private StringUtils() {
    }

    /**
     * 忽略大小写判断字符串是否以任一后缀结尾
     *
     * @param str 字符串
     * @param suffixes 后缀
     * @return 任一后缀匹配时返回true，str为null时返回false
     */
    public static boolean endsWithAnyByIgnoreCase(String str, String... suffixes) {
        if (str == null || suffixes == null) {
            return false;
        }
        String lowerStr = str.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (suffix != null && lowerStr.endsWith(suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
