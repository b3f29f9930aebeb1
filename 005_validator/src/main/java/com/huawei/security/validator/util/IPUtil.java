/*
 * Validates IPv4 and IPv6 address text by parsing it into bytes, where an empty byte array means
 * the text is rejected. checkIP first scans the characters to decide the address family. ipCheck
 * then sends dotted text to the IPv4 parser and colon text to the IPv6 parser. Before IPv6
 * parsing, a trailing dotted-quad is rewritten as two hex groups and any '%' zone suffix is cut
 * off. The IPv4 path splits on dots and range-checks each decimal part; the IPv6 path counts
 * colons, works out how many zero groups a single '::' stands for, and writes each group as a
 * short into a 16-byte buffer.
 */
package com.huawei.security.validator.util;

import java.nio.ByteBuffer;

/**
 * 描述:IP校验类
 *
 */
public class IPUtil {
    private static final int NUM_ZERO = 0;

    private static final int NUM_ONE = 1;

    private static final int NUM_TWO = 2;

    private static final int NUM_THREE = 3;

    /**
     * Masks a signed byte back to 0..255 before shifting, so a part like 192, stored as -64, does
     * not sign-extend into the upper bits.
     */
    private static final int HEX_ONE_BYTE = 0xFF;

    private static final int IPV4_PART_UP_LIMIT = 255;

    private static final int IPV4_PART_COUNT = 4;

    private static final int OFFSET_NUM_EIGHT = 8;

    private static final int IPV6_PART_COUNT = 8;

    /**
     * Size of an IPv6 address in bytes; checkIP also passes it as the radix to Character.digit.
     */
    private static final int BUFFER_SIZE = 16;

    private static final int SCALE_HEX = 16;

    /**
     * 描述：.
     */
    private static final char DOT_DELIMITER = '.';

    /**
     * 描述：:.
     */
    private static final char COLON_DELIMITER = ':';

    /**
     * 描述：%.
     */
    private static final char PERCENT_DELIMITER = '%';

    /**
     * 描述：0.
     */
    private static final String PREFIX_ZERO = "0";

    /**
     * check ip.
     *
     * @param ipAddress ip String
     * @return true if OK
     */
    public static boolean checkIP(String ipAddress) {
        // A null argument fails here with NullPointerException. Each character must be a dot, a
        // colon, a '%' or a hex digit no greater than 'f'; uppercase 'A' to 'F' pass because
        // Character.digit accepts them and they sort below 'f'.
        char[] chs = ipAddress.toCharArray();
        boolean containsColon = false;
        boolean containsDot = false;
        int percentLocation = -1;
        for (int i = 0; i < chs.length; i++) {
            if (chs[i] == DOT_DELIMITER) {
                containsDot = true;
            } else if (chs[i] == COLON_DELIMITER) {
                // A colon after a dot is refused because a dotted-quad may only end an IPv6
                // address, as in ::ffff:1.2.3.4.
                if (containsDot) {
                    return false;
                }
                containsColon = true;
            } else if (chs[i] == PERCENT_DELIMITER) {
                // Characters after the first '%' form a zone suffix and are not checked by this
                // loop.
                percentLocation = i;
                break;
            } else if (chs[i] > 'f' || Character.digit(chs[i], BUFFER_SIZE) == -1) {
                return false;
            }
        }

        return ipCheck(containsDot, containsColon, percentLocation, ipAddress);
    }

    /**
     * Text with neither a dot nor a colon, including the empty string, is rejected. A '%' is
     * accepted only on the IPv6 branch, where the text is cut at it before parsing.
     */
    private static boolean ipCheck(boolean containsDot, boolean containsColon, int percentLocation, String ipAddress) {
        if (containsColon) {
            String formatIpAddress = ipAddress;
            if (containsDot) {
                try {
                    formatIpAddress = convertV6SuffixToFormatString(formatIpAddress);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            if (percentLocation != -1) {
                formatIpAddress = formatIpAddress.substring(0, percentLocation);
            }
            return ipStringFormatV6Bytes(formatIpAddress).length != 0;
        } else if (containsDot) {
            if (percentLocation != -1) {
                return false;
            }
            return ipStringFormatV4Bytes(ipAddress).length != 0;
        }
        return false;
    }

    private static String convertV6SuffixToFormatString(String ipAddress) {
        int endColonIndex = ipAddress.lastIndexOf(COLON_DELIMITER);
        String v6Partial = ipAddress.substring(0, endColonIndex + 1);
        String v4Partial = ipAddress.substring(endColonIndex + 1);
        byte[] v4Byte = ipStringFormatV4Bytes(v4Partial);
        if (v4Byte.length == 0) {
            throw new NumberFormatException();
        }
        String lastButOne = Integer.toHexString(((v4Byte[0] & HEX_ONE_BYTE) << OFFSET_NUM_EIGHT) | (v4Byte[1] & HEX_ONE_BYTE));
        String lastV6Part = Integer.toHexString(((v4Byte[2] & HEX_ONE_BYTE) << OFFSET_NUM_EIGHT) | (v4Byte[3] & HEX_ONE_BYTE));
        return v6Partial + lastButOne + COLON_DELIMITER + lastV6Part;
    }

    /**
     * Returns four bytes, or an empty array on any failure. Exactly three dots are required, so
     * 1.2.3 and 1.2.3.4.5 fail before any part is parsed; colonCount here holds the dot count.
     */
    private static byte[] ipStringFormatV4Bytes(String ipAddress) {
        int colonCount = charCount(ipAddress, DOT_DELIMITER);
        if (colonCount != NUM_THREE) {
            return new byte[0];
        }
        byte[] bytes = new byte[IPV4_PART_COUNT];
        int beginIndex = 0;
        for (int i = 0; i < IPV4_PART_COUNT; i++) {
            int endIndex = ipAddress.indexOf(DOT_DELIMITER, beginIndex);
            if (endIndex == -1) {
                endIndex = ipAddress.length();
            }

            try {
                bytes[i] = convertV4ToByte(ipAddress.substring(beginIndex, endIndex));
            } catch (NumberFormatException ex) {
                return new byte[0];
            }

            beginIndex = endIndex + 1;
        }

        return bytes;
    }

    private static int charCount(String ipAddress, char ch) {
        int count = 0;
        for (char cc : ipAddress.toCharArray()) {
            if (cc == ch) {
                count++;
            }
        }

        return count;
    }

    /**
     * Accepts one to three characters and refuses a leading zero unless the part is just 0, so 01
     * fails. The value is capped at 255; values above 127 come back as negative bytes, for example
     * 200 becomes -56, which callers mask with 0xFF.
     */
    private static byte convertV4ToByte(String ipSegment) {
        int len = ipSegment.length();
        if (len <= 0 || len > IPV4_PART_COUNT - NUM_ONE) {
            throw new NumberFormatException();
        }
        if (len > 1 && ipSegment.startsWith(PREFIX_ZERO)) {
            throw new NumberFormatException();
        }
        int val = calculateV4Val(ipSegment);
        if (val > IPV4_PART_UP_LIMIT) {
            throw new NumberFormatException();
        }
        return (byte) val;
    }

    private static int calculateV4Val(String ipSegment) {
        int val = NUM_ZERO;
        char[] chs = ipSegment.toCharArray();
        for (char ch : chs) {
            // Only ASCII digits are allowed, so hex letters that passed checkIP are refused here
            // before Integer.parseInt.
            if (ch < '0' || ch > '9') {
                throw new NumberFormatException();
            }
        }
        val = Integer.parseInt(ipSegment);
        return val;
    }

    /**
     * Needs 2 to 8 colons. partsSkipped starts as the number of missing groups if every colon
     * separated two groups. It rises by one for the '::' and once more when '::' sits at the start
     * or end. Example: 1::2 gives 8-3=5, plus 1, so 6 zero groups; ::1 gives 5+1+1=7. A second
     * '::', or ':::', which matches twice, fails.
     */
    private static byte[] ipStringFormatV6Bytes(String ipAddress) {
        int colonCount = charCount(ipAddress, COLON_DELIMITER);
        if (colonCount < NUM_TWO || colonCount > IPV6_PART_COUNT) {
            return new byte[0];
        }
        boolean containsSkip = false;

        int partsSkipped = IPV6_PART_COUNT - (colonCount + NUM_ONE);
        for (int i = 0; i < ipAddress.length() - 1; i++) {
            boolean abbrFormat = (ipAddress.charAt(i) == COLON_DELIMITER && ipAddress.charAt(i + 1) == COLON_DELIMITER);
            if (abbrFormat) {
                if (containsSkip) {
                    return new byte[0];
                } else {
                    containsSkip = true;
                    partsSkipped++;
                    boolean isPrefixOrSuffixColon = (i == 0 || i == ipAddress.length() - 2);
                    if (isPrefixOrSuffixColon) {
                        partsSkipped++;
                    }
                }
            }
        }

        // ipv6FormatCheck returns true for malformed text, so true here means reject.
        if (ipv6FormatCheck(ipAddress, colonCount, partsSkipped, containsSkip)) {
            return new byte[0];
        }

        // A new ByteBuffer is big-endian, so each group is written high byte first.
        ByteBuffer v6Bytes = ByteBuffer.allocate(BUFFER_SIZE);
        try {
            ipv6ConvertToByte(ipAddress, partsSkipped, v6Bytes);
        } catch (NumberFormatException ex) {
            return new byte[0];
        }
        return v6Bytes.array();
    }

    /**
     * Walks the colon-separated groups, stepping over a leading colon so that a '::' at the start
     * lands on its second colon. A group that starts with a colon is the empty group of '::', and
     * partsSkipped zero shorts are written in its place; every other group is parsed as hex.
     */
    private static void ipv6ConvertToByte(String ipAddress, int partsSkipped, ByteBuffer v6Bytes) {
        int beginIndex = 0;
        if (ipAddress.charAt(0) == COLON_DELIMITER) {
            beginIndex = 1;
        }
        while (beginIndex < ipAddress.length()) {
            int endIndex = ipAddress.indexOf(COLON_DELIMITER, beginIndex);
            if (endIndex == -1) {
                endIndex = ipAddress.length();
            }

            if (ipAddress.charAt(beginIndex) == COLON_DELIMITER) {
                for (int i = 0; i < partsSkipped; i++) {
                    v6Bytes.putShort((short) NUM_ZERO);
                }
            } else {
                v6Bytes.putShort(convertHexToOct(ipAddress.substring(beginIndex, endIndex)));
            }

            beginIndex = endIndex + 1;
        }
    }

    /**
     * Rejects a lone leading or trailing colon such as :1::2. It also rejects a '::' that leaves
     * no group to fill, where partsSkipped is at or below zero. Without '::', anything other than
     * exactly seven colons is rejected.
     */
    private static boolean ipv6FormatCheck(String ipAddress, int colonCount, int partsSkipped, boolean containsSkip) {
        boolean prefixOrSuffixWithOneColon =
            (ipAddress.charAt(0) == COLON_DELIMITER && ipAddress.charAt(1) != COLON_DELIMITER)
                || (ipAddress.charAt(ipAddress.length() - 1) == COLON_DELIMITER
                    && ipAddress.charAt(ipAddress.length() - 2) != COLON_DELIMITER);
        if (prefixOrSuffixWithOneColon) {
            return true;
        }
        if (containsSkip && partsSkipped <= 0) {
            return true;
        }
        return (!containsSkip && colonCount + NUM_ONE != IPV6_PART_COUNT);
    }

    /**
     * Parses one to four hex digits by multiply-and-add in base 16, relying on checkIP's earlier
     * character filter. Example: c0a8 gives 49320. ffff gives 65535, which casts to -1 but keeps
     * the same 16 bits for putShort.
     */
    private static short convertHexToOct(String ipv6Segment) {
        int len = ipv6Segment.length();
        // 每段IPv6最多4位十六进制数
        if (len <= NUM_ZERO || len > 4) {
            throw new NumberFormatException();
        }

        int octVal = NUM_ZERO;
        char[] chs = ipv6Segment.toCharArray();
        for (char ch : chs) {
            octVal *= SCALE_HEX;
            octVal += Character.digit(ch, SCALE_HEX);
        }
        return (short) octVal;
    }
}
