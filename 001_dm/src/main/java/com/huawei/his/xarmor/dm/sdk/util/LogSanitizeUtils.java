/*
 * Byte-level helpers that split UTF-8 log lines into key and value tokens. Separator sets are
 * built once as byte sets, and the key and value scanners walk a line left or right from an offset
 * until they reach a separator, returning the text and a [begin, end) range. Two pre-passes
 * rewrite a line so those scans see plain ASCII symbols: unquoteEscapeChar decodes backslash
 * escapes in place, and replaceWideChar swaps listed full-width punctuation for ASCII. For the
 * current table the ASCII replacement has the same length, so byte offsets found afterwards still
 * line up with the original line.
 */
package com.huawei.his.xarmor.dm.sdk.util;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.Token;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 文本处理实用程序类
 *
 */
public class LogSanitizeUtils {
    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private LogSanitizeUtils() {
    }


    /**
     * Bytes that bound a key in getKeyToken; every listed symbol is ASCII, so each set member
     * stands for one character.
     */
    public static final Set<Byte> KEY_CUTTER = getCutterSet(" /\t\r\n\\[](){}:=\"',;?&");
    /**
     * Value separators for getValueToken. The text comes from CommonUtils.fetchCfgParamValueAndEnv
     * under DM_SDK_SPLIT_SYMBOL_KEY, with space, both quotes, comma and semicolon passed as the
     * second argument; a multi-byte character in that text adds each of its UTF-8 bytes
     * separately.
     */
    public static final Set<Byte> SINGLE_VALUE_CUTTER = getCutterSet(
            CommonUtils.fetchCfgParamValueAndEnv(Constant.DM_SDK_SPLIT_SYMBOL_KEY, " \"',;"));
    /**
     * Bytes that getCutterLen skips after an equality symbol.
     */
    public static final Set<Byte> MULTI_SYMBOL_CUTTER = getCutterSet(" \t\r\n\\\"',;");
    /**
     * Bytes getValueEnd trims from the tail of a value; unlike MULTI_SYMBOL_CUTTER it has no space
     * or comma, so a trailing space or comma stays in the value.
     */
    public static final Set<Byte> MULTI_IGNORE_CUTTER = getCutterSet("\t\r\n\\\"';");
    /**
     * 全角字符替换表
     */
    private static Map<Character, byte[]> replaceCharMap;

    static {
        // Filled once at class load, before any replaceWideChar call; initReplaceCharMap already
        // stores the map in this field, so this assigns the same object again.
        replaceCharMap = initReplaceCharMap();
    }

    /**
     * 初始化全角符号替换表，全角字符转换为数组长度不能大于原始自己
     * @return 全角符号映射
     */
    private static Map<Character, byte[]> initReplaceCharMap() {
        // 存放映射关系
        replaceCharMap = new HashMap<>();
        // Each key is a three-byte UTF-8 character and each replacement is three ASCII bytes, so
        // replaceCh overwrites in place and no offset moves. Opening marks put the symbol last and
        // closing marks put it first, so it sits next to the enclosed text: 【id】 becomes two
        // spaces, [id], two spaces.
        replaceCharMap.put('【', "  [".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('】', "]  ".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('：', ":  ".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('「', "  {".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('」', "}  ".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('（', "  (".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('）', ")  ".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('《', "  <".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('》', ">  ".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('。', ".  ".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('？', "?  ".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('！', "!  ".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('，', ",  ".getBytes(StandardCharsets.UTF_8));
        // The ideographic comma maps to an ASCII comma, the same as the full-width comma above.
        replaceCharMap.put('、', ",  ".getBytes(StandardCharsets.UTF_8));
        replaceCharMap.put('；', ";  ".getBytes(StandardCharsets.UTF_8));
        return replaceCharMap;
    }

    /**
     * 生成分割字符的set
     *
     * @param cutterString 分割符号文本
     * @return 分割字符集合
     */
    public static Set<Byte> getCutterSet(String cutterString) {
        // Each UTF-8 byte becomes one member, so a multi-byte separator adds all its bytes
        // separately; an empty string gives an empty set.
        byte[] chars = cutterString.getBytes(StandardCharsets.UTF_8);
        Set<Byte> aCutterSet = new HashSet<>();
        for (byte aByte : chars) {
            aCutterSet.add(aByte);
        }
        return aCutterSet;
    }

    /**
     * 判断是否为等值符号
     *
     * @param ch 待判断字符
     * @return 是否为等值符号
     */
    public static boolean isEqualChar(char ch) {
        return ch == ':' || ch == '=' || ch == '>';
    }

    /**
     * 判断当前字符是否是复合符号的开始
     *
     * @param b 待判断字符
     * @return 是否为复合符号的开始
     */
    public static boolean isMultiSymbol(byte b) {
        return b == '[' || b == '{' || b == '(';
    }

    /**
     * 判断当前字符是否是复合符号的结束
     *
     * @param b 待判断字符
     * @return 是否为复合符号的结束
     */
    public static boolean isMultiSymbolClose(byte b) {
        return b == ']' || b == '}' || b == ')';
    }

    /**
     * 将转义序列的反斜杠换成空格，后一字节换成转义后的字符，未知的转义使用空格代替
     *
     * @param bytes 待处理字节
     */
    public static void unquoteEscapeChar(byte[] bytes) {
        // Works in place and keeps the array length, so offsets computed on the original line
        // still apply. The backslash becomes a space and the next byte its decoded value: bytes a,
        // backslash, n, b become a, space, newline, b.
        int index = 0;
        while (index < bytes.length) {
            byte current = bytes[index];
            if (current == '\\') {
                if (index + 1 < bytes.length) {
                    byte escaped = bytes[index + 1];
                    // An unknown escape keeps this space, so a backslash followed by q turns into
                    // two spaces.
                    byte val = ' ';
                    switch (escaped) {
                        case 'n':
                            val = '\n';
                            break;
                        case 't':
                            val = '\t';
                            break;
                        case '\\':
                            val = '\\';
                            break;
                        case '\'':
                            val = '\'';
                            break;
                        case '"':
                            val = '"';
                            break;
                        case 'r':
                            val = '\r';
                            break;
                        case 'b':
                            val = '\b';
                            break;
                        case 'f':
                            val = '\f';
                            break;
                        default:
                            break;
                    }
                    bytes[index] = ' ';
                    bytes[index + 1] = val;
                    // Skipping both bytes stops an escaped backslash being read as the start of
                    // another escape: backslash, backslash, n yields space, backslash, n.
                    index += 2;
                } else {
                    // A lone backslash as the last byte is left unchanged.
                    ++index;
                }
            } else {
                ++index;
            }
        }
    }

    /**
     * 全角字符替换
     *
     * @param bytes 待替换内容
     * @return 替换结果
     */
    public static byte[] replaceWideChar(byte[] bytes) {
        // If a replacement differs in length, the array is swapped for a resized copy, so callers
        // must use the returned array.
        int index = 0;
        while (index < bytes.length) {
            // ASCII bytes and UTF-8 continuation bytes cannot start a full-width character, so
            // they are stepped over one at a time.
            if ((bytes[index] & 0x80) != 0x80 || getWidth(bytes[index]) < 0) {
                index++;
                continue;
            }
            // Index is on a lead byte here, so the decode starts at this position.
            int[] result = getFirstCharWidth(bytes, index);
            char ch = (char) result[0];
            int width = result[1];
            if (width > 0) {
                // Four-byte characters are skipped because their code point does not fit in the
                // char that getFirstCharWidth returns.
                if (width < 4 && replaceCharMap.containsKey(ch)) {
                    byte[] replaceChar = replaceCharMap.get(ch);
                    bytes = replaceCh(bytes, index, width, replaceChar);
                    // Advancing by the replacement's length resumes the scan right after the
                    // inserted bytes.
                    width = replaceChar.length;
                }
            } else {
                // Ends the scan when getFirstCharWidth reports no lead byte.
                return bytes;
            }
            index += width;
        }
        return bytes;
    }

    /**
     * 获取value的结束位置
     *
     * @param line          原始值
     * @param keyEnd        key结束位置
     * @param limitValueLen 字节长度限制
     * @return 最后一个字符结束位置
     */
    public static int getValueEnd(byte[] line, int keyEnd, int limitValueLen) {
        // Returns an inclusive index. For line k=v;\n (length 5) with keyEnd 1 and a limit of 10,
        // the start is clamped to 4, then the newline and semicolon are dropped, giving 2, the v.
        int valueEnd = limitValueLen;
        if (valueEnd >= line.length) {
            // 超出数组范围时置为length-1
            valueEnd = line.length - 1;
        }
        // 倒序寻找非忽略属性 去除数据末尾无效符号
        while (valueEnd > keyEnd && MULTI_IGNORE_CUTTER.contains(line[valueEnd])) {
            valueEnd--;
        }
        return valueEnd;
    }

    /**
     * 获取等值符号及其后连续分隔符号的长度
     *
     * @param line     原始值
     * @param equalEnd 符号开始位置
     * @param equalLen 等值符号长度
     * @return 符号长度
     */
    public static int getCutterLen(byte[] line, int equalEnd, int equalLen) {
        // Counts the symbol plus the separator bytes after it: in a= "x with equalEnd 1 and
        // equalLen 1, the space and the quote are added, giving 3.
        int cutterLen = equalLen;
        while (equalEnd + cutterLen < line.length && MULTI_SYMBOL_CUTTER.contains(line[equalEnd + cutterLen])) {
            cutterLen++;
        }
        return cutterLen;
    }

    /**
     * 查询value的token
     *
     * @param line   待处理的日志行
     * @param offset 初始偏移量
     * @return Token
     */
    public static Token getValueToken(byte[] line, int offset) {
        int size = line.length;
        // An out-of-range offset returns a Token from its no-argument constructor instead of
        // failing.
        if (offset < 0 || offset >= size) {
            return new Token();
        }
        // 计算左边界,根据value的分隔符判断value的左边界
        int begin = offset;
        // With no closing separator the value runs to the end of the line.
        int end = size;
        // With space and semicolon as separators, line pwd= abc;x at offset 4 skips the space,
        // begins at 5, stops at the semicolon at 8 and yields abc with range [5, 8). If every byte
        // from offset on is a separator, begin stays at offset and the token is that single
        // separator byte.
        for (int i = offset; i < size; i++) {
            if (!SINGLE_VALUE_CUTTER.contains(line[i])) {
                begin = i;
                break;
            }
        }
        // 计算右边界,根据value的分隔符判断value的右边界
        for (int i = begin + 1; i < size; i++) {
            // ASCII separators never match inside a multi-byte character, whose bytes are all 0x80
            // or above.
            if (SINGLE_VALUE_CUTTER.contains(line[i])) {
                end = i;
                break;
            }
        }
        // end is exclusive, matching the length passed to the String constructor.
        return new Token(new String(line, begin, end - begin, StandardCharsets.UTF_8), new int[] {begin, end});
    }

    /**
     * 查询key的token
     *
     * @param line   待处理的日志行
     * @param offset 初始偏移量
     * @return Token
     */
    public static Token getKeyToken(byte[] line, int offset) {
        // Scans left from offset: separators right before offset are skipped to find the exclusive
        // end, then the scan goes back to the previous separator to find begin. For name = bob at
        // offset 5, end is 4 and begin 0, giving name with range [0, 4).
        int size = line.length;
        if (offset < 0 || offset >= size) {
            return new Token();
        }
        // 计算右边界，根据key分隔符，判断key的右边界
        int begin = 0;
        int end = offset;
        // If offset is 0 or only separators lie before it, end stays at offset and the result is
        // an empty string at [offset, offset).
        for (int i = offset - 1; i >= 0; i--) {
            if (!KEY_CUTTER.contains(line[i])) {
                end = i + 1;
                break;
            }
        }
        // 计算左边界，根据key分隔符，判断key的左边界
        for (int i = end - 1; i >= 0; i--) {
            if (KEY_CUTTER.contains(line[i])) {
                begin = i + 1;
                break;
            }
        }
        return new Token(new String(line, begin, end - begin, StandardCharsets.UTF_8), new int[] {begin, end});
    }

    /**
     * 返回第一个字符和字符的宽度
     * @param bytes  原始字节
     * @param index 起始位置
     * @return 第一个字符和字符的宽度
     */
    public static int[] getFirstCharWidth(byte[] bytes, int index) {
        // 当前字符的码点
        int unicode = 0;
        // Decodes the first UTF-8 character at or after index, skipping continuation bytes until a
        // lead byte, and returns its value and byte count. For 【, bytes E3 80 90 give width 3 and
        // 0x3 << 12 | 0x0 << 6 | 0x10 = 0x3010.
        char current = '\0';
        // Stays -1 when no lead byte is found, with current left as '\0'; if the array ends
        // mid-character, width is positive but current is still '\0'.
        int width = -1;
        byte[] curCharByte = new byte[4];
        int charByteIndex = 0;
        while (index < bytes.length) {
            // getWidth is only consulted for the lead byte; the next width - 1 bytes are appended
            // whatever their value.
            if (charByteIndex != 0 || (width = getWidth(bytes[index])) >= 0) {
                curCharByte[charByteIndex++] = bytes[index];
                if (charByteIndex >= width) {
                    if (width == 1) {
                        // 传递byte，直接强制转换会直接变化符号
                        unicode = Byte.toUnsignedInt(curCharByte[0]);
                        current = (char) unicode;
                        break;
                    }
                    if (width == 2) {
                        unicode = 0x1f & Byte.toUnsignedInt(curCharByte[0]);
                        unicode <<= 6;
                        unicode |= (0x3f & Byte.toUnsignedInt(curCharByte[1]));
                        current = (char) unicode;
                        break;
                    }
                    if (width == 3) {
                        unicode = 0x0f & Byte.toUnsignedInt(curCharByte[0]);
                        unicode <<= 6;
                        unicode |= (0x3f & Byte.toUnsignedInt(curCharByte[1]));
                        unicode <<= 6;
                        unicode |= (0x3f & Byte.toUnsignedInt(curCharByte[2]));
                        current = (char) unicode;
                        break;
                    }
                    if (width == 4) {
                        unicode = 0x07 & Byte.toUnsignedInt(curCharByte[0]);
                        unicode <<= 6;
                        unicode |= (0x3f & Byte.toUnsignedInt(curCharByte[1]));
                        unicode <<= 6;
                        unicode |= (0x3f & Byte.toUnsignedInt(curCharByte[2]));
                        unicode <<= 6;
                        unicode |= (0x3f & Byte.toUnsignedInt(curCharByte[3]));
                        // A four-byte code point is above 0xFFFF, so this cast keeps only its low
                        // 16 bits.
                        current = (char) unicode;
                        break;
                    }
                }
            }
            index++;
        }
        // The char is widened to int so it can share one array with the width.
        return new int[] {current, width};
    }

    /**
     * 替换当前的字符，如果替换前后的字节长度不同，则重新组装出新的数组
     * @param bytes  原始字节
     * @param index 起始位置
     * @param width  起始长度
     * @param srcBytes  替换的byte
     * @return  新的bytes
     */
    public static byte[] replaceCh(byte[] bytes, int index, int width, byte[] srcBytes) {
        // With equal lengths the replacement is written into the given array, and that same array
        // is returned.
        byte[] results = bytes;
        // A span running past the array end leaves the bytes untouched.
        if (index + width <= results.length) {
            if (srcBytes.length != width) {
                // The new array is bytes.length - width + srcBytes.length long and is built from
                // the prefix, the replacement and the suffix.
                results = new byte[srcBytes.length + results.length - width];
                // 重新组装字节
                System.arraycopy(bytes, 0, results, 0, index);
                System.arraycopy(srcBytes, 0, results, index, srcBytes.length);
                System.arraycopy(bytes, index + width, results, index + srcBytes.length,
                    bytes.length - width - index);
            } else {
                System.arraycopy(srcBytes, 0, results, index, width);
            }
        }
        return results;
    }

    /**
     * utf8编码格式字符长度
     * @param ch  当前字节
     * @return  utf8编码格式字符长度
     */
    public static int getWidth(byte ch) {
        // The mask keeps the high four bits, so value is a multiple of 16 from 0 to 240 whatever
        // the byte's sign: 0x00 to 0x7F give 1, 0x80 to 0xBF give -1, 0xC0 to 0xDF give 2, 0xE0 to
        // 0xEF give 3 and 0xF0 to 0xFF give 4.
        int value = 0xf0 & ch;
        if (0 <= value && value < 128) {
            return 1;
        }
        if (128 <= value && value < 192) {
            return -1;
        }
        if (192 <= value && value < 224) {
            return 2;
        }
        if (224 <= value && value < 240) {
            return 3;
        }
        if (240 <= value && value < 248) {
            return 4;
        }
        return -1;
    }
}
