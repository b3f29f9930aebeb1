/*
 * Wraps URLDecoder and URLEncoder so that a plus sign always stands for itself and spaces are
 * written as %20, defaulting to UTF-8 when no encoding is given. parameterDecode escapes a fixed
 * set of reserved characters by hand.
 */
package com.huawei.support.icscbb.security.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

/**
 * url编码工具类.
 *
 */
public class URLEncodedUtils {

    private URLEncodedUtils() {

    }

    /**
     * 解码，+ 按字面保留.
     *
     * @param content  待解码内容
     * @param encoder  编码模式
     * @return 解码结果
     */
    public static String decode(String content, String encoder) {
        String enc = StringUtils.isBlank(encoder) ? "utf-8" : encoder;
        try {
            // A plus becomes %2B before decoding, so "a+b%20c" decodes to "a+b c" rather than "a b
            // c". content must not be null.
            String fixedContent = content.replaceAll("\\+", "%2B");
            return URLDecoder.decode(fixedContent, enc);
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name surfaces as an IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 转码URL，转码的时候空格会转码成+，但是解码的时候又不会把+解码为空格，所以需要修改
     * @param content 要转码的字符
     * @param encoder 编码方式
     * @return 结果
     */
    public static String encode(String content, String encoder) {
        if (StringUtils.isBlank(content)) {
            return content;
        }

        String enc = StringUtils.isBlank(encoder) ? "utf-8" : encoder;
        try {
            String result = URLEncoder.encode(content, enc);
            // URLEncoder writes spaces as + and literal plus signs as %2B, so only spaces change
            // here: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
            return result.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 对参数中的特殊字符做百分号编码.
     *
     * @param content url
     * @return content
     */
    public static String parameterDecode(String content) {
        // Despite its name, it encodes: "a b/c?d=1&e" becomes "a%20b%2Fc%3Fd%3D1%26e". The % sign
        // itself is left alone, so existing escapes pass through.
        if (StringUtils.isBlank(content)) {
            return content;
        }
        return content.replaceAll(" ", "%20").replaceAll("/", "%2F").replaceAll("\\?", "%3F")
            .replaceAll("\\+", "%2B").replaceAll("\\#", "%23").replaceAll("\\&", "%26").replaceAll("=", "%3D");
    }
}
