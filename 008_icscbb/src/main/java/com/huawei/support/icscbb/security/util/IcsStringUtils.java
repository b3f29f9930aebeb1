/*
 * String helpers: an uppercase dashless UUID, truncation by a weighted length in which CJK
 * ideographs count as three, and small checks for digits, trimming, tab and line-break removal,
 * and NFC normalization.
 */
package com.huawei.support.icscbb.security.util;

import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.text.Normalizer;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串操作工具类.
 */
public class IcsStringUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsStringUtils.class);

    private IcsStringUtils() {

    }

    public static String getUuid() {
        // The result is 32 uppercase hex characters; Locale.ENGLISH keeps the case mapping
        // independent of the default locale.
        return String.valueOf(UUID.randomUUID()).replaceAll("-", "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * 相应接口字段校验，按长度截取字符串，汉字计为3个长度.
     *
     * @param param param
     * @param length length
     * @return 字符串
     */
    public static String checkParam(String param, int length) {
        String tempParam = param;
        if (StringUtils.isEmpty(tempParam)) {
            return tempParam;
        }
        int realLength = 0;
        int subLength = 0;
        // Example with length 5 and "ab中c": a brings the count to 1, b to 2, 中 to 5, and c to 6,
        // which exceeds 5, so the result is "ab中". null and "" come back unchanged, and a length
        // of 0 or less yields "".
        for (int i = 0; i < tempParam.length(); i++) {
            char paramByte = tempParam.charAt(i);
            realLength++;

            boolean isChinese = isChineseChar(paramByte);
            if (isChinese) {
                realLength += 2;
            }
            if (realLength > length) {
                // subLength counts only the chars that fitted, so the cut drops the overflowing
                // char whole and nothing after it.
                tempParam = tempParam.substring(0, subLength);
                break;
            }
            subLength++;
        }
        return tempParam;
    }

    /**
     * 判断汉字
     *
     * @param ch ch
     * @return the boolean
     */
    public static boolean isChineseChar(char ch) {
        // Only U+4E00 to U+9FA5 counts; CJK punctuation and other ideograph blocks weigh one each
        // in checkParam.
        if ((ch >= 0x4E00 && ch <= 0x9FA5)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是数字.
     *
     * @param str str
     * @return true or false
     */
    public static boolean isNumber(String str) {
        if (null == str) {
            return false;
        }
        // Accepts ASCII digits only, at least one of them; "", "-1" and "1.5" all give false.
        String reg = "[0-9]+";
        return str.matches(reg);
    }

    /**
     * 去除字符串首尾的空格.
     *
     * @param str str
     * @return String string
     */
    public static String rmSpaces(String str) {
        String retstr = "";
        // null and "" both give "", never null.
        if (StringUtils.isNotEmpty(str)) {
            retstr = str.trim();
        }
        return retstr;
    }

    /**
     * 将制表符，回车字符，换行字符替换为空
     */
    public static String removeBlank(final String value) {
        // Whitespace-only input also returns ""; otherwise only tabs, CR and LF are removed, and
        // spaces stay.
        if (StringUtils.isBlank(value)) {
            return "";
        }
        return value.replaceAll("\t|\r|\n", "");
    }

    /**
     * 对字符串做NFC规范化
     * @param name 字符串
     * @return 规范化后的字符串
     */
    public static String normalizeStr(String name) {
        // null and "" are returned as they are; otherwise decomposed text is composed, for example
        // "e" plus a combining acute becomes the single char é.
        if (StringUtils.isEmpty(name)) {
            return name;
        }

        return Normalizer.normalize(name, Normalizer.Form.NFC);
    }
}
