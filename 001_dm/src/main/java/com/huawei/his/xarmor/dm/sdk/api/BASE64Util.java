package com.huawei.his.xarmor.dm.sdk.api;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * base64编解码
 */
@Deprecated
public class BASE64Util {

    /**
     * base64编码 输出 字符串
     *
     * @param plain 明文字节
     * @return base64密文字节  字符串
     */
    public static String encode(byte[] plain) {
        // CR and LF are stripped so the result is always a single line, whatever line wrapping the
        // encoder applies.
        return Base64.encodeBase64String(plain).replace("\r", "").replace("\n", "");
    }

    /**
     * base64编码 输出 字符串; 先utf8编码 得到 字节
     *
     * @param plain 明文字符串
     * @return base64密文       字符串
     */
    public static String encodeUtf8(String plain) {
        // UTF-8 is explicit so the output does not depend on the platform default charset.
        byte[] patience = plain.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeBase64String(patience).replace("\r", "").replace("\n", "");
    }

    /**
     * base64解码 输入 字符串
     *
     * @param cipher base64密文         字符串
     * @return 明文字节
     */
    public static byte[] decode(String cipher) {
        // Line breaks are removed first, so wrapped input decodes the same as a single line.
        String cipherStr = cipher.replace("\r", "").replace("\n", "");
        return Base64.decodeBase64(cipherStr.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * base64解码 输入 字节数组
     *
     * @param cipher base64密文字节
     * @return 明文字节
     */
    public static byte[] decode(byte[] cipher) {
        return Base64.decodeBase64(cipher);
    }
}
