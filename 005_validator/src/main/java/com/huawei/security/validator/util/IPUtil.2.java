package com.huawei.security.validator.util;

import java.nio.ByteBuffer;

/**
 * IP verification tool class
 *
 */
public class IPUtil {
    private static final int NUM_ZERO = 0;

    private static final int NUM_ONE = 1;

    private static final int NUM_TWO = 2;

    private static final int NUM_THREE = 3;

    private static final int HEX_ONE_BYTE = 0xff;

    private static final int IPV4_PART_UP_LIMIT = 255;

    private static final int IPV4_PART_COUNT = 4;

    private static final int OFFSET_NUM_EIGHT = 8;

    private static final int IPV6_PART_COUNT = 8;

    private static final int BUFFER_SIZE = 16;

    private static final int SCALE_HEX = 16;

    private static final char DOT_DELIMITER = '.';

    private static final char COLON_DELIMITER = ':';

    private static final char PERCENT_DELIMITER = '%';

    private static final String PREFIX_ZERO = "0";

    /**
     * @param ipAddress the ip address to be verified
     * @return Whether the input ip address is an ipv4 address or an ipv6 address, if yes, return true
     */
    public static boolean checkIP(String ipAddress) {
        // ipAddress must not be null. Characters other than hex digits, '.', ':' and '%' are
        // rejected. A colon after a dot is also rejected, so a dotted IPv4 part can only end the
        // address. Scanning stops at the first '%', and the text after it is not checked here.
        char[] chs = ipAddress.toCharArray();

        boolean containsColon = false;
        boolean containsDot = false;
        int percentLocation = -1;

        for (int i = 0; i < chs.length; i++) {
            if (chs[i] == DOT_DELIMITER) {
                containsDot = true;
            } else if (chs[i] == COLON_DELIMITER) {
                if (containsDot) {
                    return false;
                }
                containsColon = true;
            } else if (chs[i] == PERCENT_DELIMITER) {
                percentLocation = i;
                break;
            } else if (Character.digit(chs[i], SCALE_HEX) == -1) {
                return false;
            }
        }
        return ipCheck(containsDot, containsColon, percentLocation, ipAddress);
    }

    /**
     * A colon means IPv6, optionally with a dotted IPv4 tail, and dots alone mean IPv4, where '%'
     * is refused. Input with neither, such as "1234", is false.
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
        } else {
            return false;
        }
    }

    /**
     * Convert the ipv6 address in the format of ipv6-ipv4 to the format of ipv6
     *
     * @param ipAddress ipAddress
     * @return Format output of IP address
     * @throws NumberFormatException NumberFormatException
     */
    private static String convertV6SuffixToFormatString(String ipAddress) {
        int endColonIndex = ipAddress.lastIndexOf(COLON_DELIMITER);
        String v6Partial = ipAddress.substring(0, endColonIndex + 1);
        String v4Partial = ipAddress.substring(endColonIndex + 1);

        byte[] v4Byte = ipStringFormatV4Bytes(v4Partial);

        if (v4Byte.length == 0) {
            throw new NumberFormatException();
        }

        String lastButOne = Integer.toHexString((v4Byte[0] & HEX_ONE_BYTE) << OFFSET_NUM_EIGHT | v4Byte[1] & HEX_ONE_BYTE);
        String lastV6Part = Integer.toHexString((v4Byte[2] & HEX_ONE_BYTE) << OFFSET_NUM_EIGHT | v4Byte[3] & HEX_ONE_BYTE);

        return v6Partial + lastButOne + COLON_DELIMITER + lastV6Part;
    }

    /**
     * Check the ipv4 address and convert it to the corresponding byte array.
     *
     * @param ipAddress ipAddress
     * @return byte[]
     */
    private static byte[] ipStringFormatV4Bytes(String ipAddress) {
        int colonCount = charCount(ipAddress, DOT_DELIMITER);

        // Exactly three dots are required. An empty group, as in "1..2.3", then fails in
        // convertV4ToByte. An empty array is the failure result throughout this class.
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

    /**
     * Calculate the number of occurrences of a specified character in the string
     *
     * @param ipAddress ip address
     * @param ch        character to count
     * @return int
     */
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
     * Convert an ipv4 address string to a byte.
     *
     * @param ipSegment An individual group of IP v4 addresses
     * @return Byte array of an IP v4 address
     * @throws NumberFormatException NumberFormatException
     */
    private static byte convertV4ToByte(String ipSegment) {
        int len = ipSegment.length();
        if (len > NUM_ZERO && len <= NUM_THREE) {
            // A group has one to three chars with no leading zero except "0" itself, so "01" and
            // "256" fail. The byte cast turns 128..255 negative, and callers mask it back.
            if (len > NUM_ONE && ipSegment.startsWith(PREFIX_ZERO)) {
                throw new NumberFormatException();
            }
        } else {
            throw new NumberFormatException();
        }

        int val = calculateV4Val(ipSegment);
        if (val > IPV4_PART_UP_LIMIT) {
            throw new NumberFormatException();
        }

        return (byte) val;
    }

    private static int calculateV4Val(String ipSegment) {
        char[] chs = ipSegment.toCharArray();

        // Digits are checked before parsing because Integer.parseInt would accept a sign, as in
        // "+1".
        for (char ch : chs) {
            if (!Character.isDigit(ch)) {
                throw new NumberFormatException();
            }
        }
        return Integer.parseInt(ipSegment);
    }

    /**
     * Check the ipv6 address and convert it into a byte array
     *
     * @param ipAddress ipv6
     * @return byte[]
     */
    private static byte[] ipStringFormatV6Bytes(String ipAddress) {
        int colonCount = charCount(ipAddress, COLON_DELIMITER);

        if (colonCount < NUM_TWO || colonCount > IPV6_PART_COUNT) {
            return new byte[0];
        }

        // Counts the groups the "::" must fill. Each "::" adds one, and one more when it sits at
        // either end. "1::2" gives 8 - 3 + 1 = 6 zero groups, and "::1" gives 5 + 2 = 7.
        int partsSkipped = IPV6_PART_COUNT - (colonCount + 1);
        boolean containsSkip = false;

        for (int i = 0; i < ipAddress.length() - 1; i++) {
            boolean abbrFormat = ipAddress.charAt(i) == COLON_DELIMITER && ipAddress.charAt(i + 1) == COLON_DELIMITER;
            if (abbrFormat) {
                // A second "::" is rejected, and so are overlapping colons such as ":::".
                if (containsSkip) {
                    return new byte[0];
                }
                containsSkip = true;
                partsSkipped++;

                boolean isPrefixOrSuffixColon = i == NUM_ZERO || i == ipAddress.length() - NUM_TWO;
                if (isPrefixOrSuffixColon) {
                    partsSkipped++;
                }
            }
        }

        // Reject misplaced single colons and a wrong number of parts.
        if (ipv6FormatCheck(ipAddress, colonCount, partsSkipped, containsSkip)) {
            return new byte[0];
        }

        // Enter 16 bytes in the buffer.
        ByteBuffer v6Bytes = ByteBuffer.allocate(BUFFER_SIZE);
        try {
            ipv6ConvertToByte(ipAddress, partsSkipped, v6Bytes);
        } catch (NumberFormatException ex) {
            return new byte[0];
        }

        // The buffer starts zeroed, so bytes not written stay 0.
        return v6Bytes.array();
    }

    private static void ipv6ConvertToByte(String ipAddress, int partsSkipped, ByteBuffer v6Bytes) {
        int beginIndex = 0;

        // Skipping a leading colon makes "::" appear as an empty group that starts with ':', which
        // is where the zeros are written.
        if (ipAddress.charAt(0) == COLON_DELIMITER) {
            ++beginIndex;
        }

        while (beginIndex < ipAddress.length()) {
            int endIndex = ipAddress.indexOf(COLON_DELIMITER, beginIndex);
            if (endIndex == -1) {
                endIndex = ipAddress.length();
            }
            // The empty group left by "::" becomes the skipped count of zero groups; every other
            // group is parsed as hex.
            if (ipAddress.charAt(beginIndex) == COLON_DELIMITER) {
                for (int i = 0; i < partsSkipped; i++) {
                    v6Bytes.putShort((short) 0);
                }
            } else {
                v6Bytes.putShort(convertHexToOct(ipAddress.substring(beginIndex, endIndex)));
            }
            beginIndex = endIndex + 1;
        }
    }

    /**
     * Get the judgment result of the ipv6 format
     *
     * @param ipAddress  ipv6
     * @param colonCount the number of colons
     * @param partsSkipped  number of parts skipped by the abbreviation
     * @param containsSkip whether the address contains an abbreviation
     * @return true if the format is invalid
     */
    private static boolean ipv6FormatCheck(String ipAddress, int colonCount, int partsSkipped, boolean containsSkip) {
        // A single leading or trailing colon is invalid. With "::", at least one group must be
        // skipped, so eight explicit groups plus "::" fail; without it, exactly seven colons are
        // required. charAt(1) is in range because at least two colons were counted.
        if (ipAddress.charAt(0) == COLON_DELIMITER && ipAddress.charAt(1) != COLON_DELIMITER
                || ipAddress.charAt(ipAddress.length() - 1) == COLON_DELIMITER
                && ipAddress.charAt(ipAddress.length() - 2) != COLON_DELIMITER) {
            return true;
        }

        if (containsSkip && partsSkipped <= 0) {
            return true;
        } else {
            return !containsSkip && colonCount + 1 != IPV6_PART_COUNT;
        }
    }

    /**
     * Convert hexadecimal string to short type
     *
     * @param ipv6Segment Hexadecimal string of ipv6
     * @return short
     */
    private static short convertHexToOct(String ipv6Segment) {
        int len = ipv6Segment.length();
        // A group has one to four hex digits, so the value fits in 16 bits. "ffff" is 65535 and
        // casts to -1, whose two bytes are still ff ff.
        if (len <= NUM_ZERO || len > IPV6_PART_COUNT / 2) {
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
