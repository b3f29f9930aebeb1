package com.huawei.support.icscbb.util.navi;

import java.util.Locale;

/**
 * 导航工具类
 *
 */
public final class NaviUtils {
    private NaviUtils() {
    }

    /**
     * 处理特殊字符，使值可以放进导航JSON串的双引号之间：转义反斜杠、双引号和控制字符，null按空串处理
     *
     * @param value 属性值
     * @return 处理后的值
     */
    public static String handlerSpecialCharacter(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char ch : value.toCharArray()) {
            switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (ch < ' ') {
                        sb.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.toString();
    }
}
