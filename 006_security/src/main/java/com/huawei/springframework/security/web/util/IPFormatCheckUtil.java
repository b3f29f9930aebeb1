/*
 * Static checks for IPv4 addresses and whitelist rules. A rule string is a comma-separated list of
 * entries, each either a single address or "start-end". isLegalIpRange validates a whole rule
 * string at configuration time. isInGatewayIP tests one address against one entry by converting
 * addresses to 32-bit numbers and comparing them. checkIpFormat accepts only dotted decimal with
 * four segments of 0 to 255 and no leading zeros. The remaining helpers split comma lists, parse
 * positive integer parameters and turn a failed check into IllegalArgumentException.
 */
package com.huawei.springframework.security.web.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPFormatCheckUtil {

    /**
     * 判断当前ip地址是否符合ip地址白名单中一条ip地址规则.
     *
     * @param ipScope   ip地址范围
     * @param currentIp 当前ip
     * @return 当前ip是否符合指定ip范围
     */
    public static boolean isInGatewayIP(String ipScope, String currentIp) {
        // 判断当前ip地址字符串不全为空
        if (ipScope == null || currentIp == null) {
            return false;
        }

        // 若该ip地址匹配下，则此ip地址为合法地址
        if (ipScope.equals(currentIp)) {
            // An exact text match settles single-address entries without any parsing.
            return true;
        }

        // 判断网关ip地址是否合法
        long ipCheckValue = convertIp2Number(currentIp);
        // The checked address must convert to a number; otherwise no range can contain it.
        if (ipCheckValue == CoreConstant.IP_CONVERT_ERROR_CODE) {
            return false;
        }

        // 分割并判断ip白名单合法
        String[] ipStage = ipScope.split("-");
        // Entries with too few hyphen-separated parts are single addresses that already failed the
        // exact match, so they cannot contain the address; the first two parts serve as start and
        // end.
        if (ipStage.length < CoreConstant.IP_ADDRESS_SEGMENT_LENGTH) {
            return false;
        }
        long ipStartValue = convertIp2Number(ipStage[0]);
        long ipEndValue = convertIp2Number(ipStage[1]);
        if (ipStartValue != CoreConstant.IP_CONVERT_ERROR_CODE && ipEndValue != CoreConstant.IP_CONVERT_ERROR_CODE) {
            return ipEndValue >= ipCheckValue && ipCheckValue >= ipStartValue;
        } else {
            return false;
        }
    }

    /**
     * 对白名单参数进行校验.
     *
     * @param list 需要校验的ip列表
     */
    public static void checkIpRange(List<String> list) {
        // The first illegal entry throws; an empty list passes.
        for (String ipStr : list) {
            IPFormatCheckUtil.processParamResult(!IPFormatCheckUtil.isLegalIpRange(ipStr));
        }
    }

    /**
     * 格式化数字，如果数字小于等于0或格式错误则抛出异常NumberFormatException.
     *
     * @param number    待转换数字
     * @param paramName 参数名称
     * @param defValue  默认数字
     * @return 格式化后的数字
     */
    public static int formatNumber(String number, String paramName, int defValue) {
        // Empty input yields the default. Zero, negatives and non-numeric text all end in a
        // NumberFormatException naming the parameter, e.g. "0" and "abc" both throw.
        if (EmptyUtils.isEmpty(number)) {
            return defValue;
        }
        try {
            int result = Integer.parseInt(number);
            if (result <= 0) {
                throw new NumberFormatException("[WSF-Core] The parameter " + paramName + " config error. :" + number);
            }
            return result;
        } catch (NumberFormatException ex) {
            throw new NumberFormatException("[WSF-Core] The parameter " + paramName + " config error. :" + number
                    + "message" + ex.getMessage());
        }
    }

    /**
     * 解析传入的ip地址字符串，并添加到指定列表中.
     *
     * @param listStr 传入的ip地址字符串
     * @param list    添加对象列表
     */
    public static void fillList(String listStr, List<String> list) {
        if (!EmptyUtils.isEmpty(listStr)) {
            String[] ipArr = listStr.split(",");
            list.addAll(Arrays.asList(ipArr));
        }
    }

    /**
     * 如果结果异常，则抛出异常IllegalArgumentException.
     *
     * @param isIllegal 对象判定结果
     */
    public static void processParamResult(boolean isIllegal) {
        if (isIllegal) {
            throw new IllegalArgumentException("[WSF-Core] Argument filter init value.");
        }
    }

    /**
     * 判断白名单的合法性.
     *
     * @param sourceIpRange ip地址规则
     * @return 是否合法
     */
    public static boolean isLegalIpRange(String sourceIpRange) {
        // Only digits, dots, hyphens, commas and spaces are allowed, and the string is capped at
        // 2048 characters before any entry is parsed.
        if (!Pattern.matches("^[\\d\\.\\-, ]+$", sourceIpRange)) {
            return false;
        }
        if (sourceIpRange.length() > 2048) {
            return false;
        }
        return checkFilterInitIp(sourceIpRange);
    }

    private static boolean checkFilterInitIp(String sourceIpRange) {
        String[] ipStrArray = sourceIpRange.split(",");
        for (String ipRangeStr : ipStrArray) {
            if (ipRangeStr.endsWith("-")) {
                return false;
            }
            String[] ipRangeArr = ipRangeStr.split("-");
            if (ipRangeArr.length == 2) {
                if (!checkIpFormat(ipRangeArr[0]) || !checkIpFormat(ipRangeArr[1])) {
                    return false;
                }
                if (!compareIP(ipRangeArr[0], ipRangeArr[1])) {
                    return false;
                }
            } else if (ipRangeArr.length == 1) {
                if (!checkIpFormat(ipRangeArr[0])) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * IP转数字，例如A.B.C.D，规则为A左移24位，B左移16位，C左移8位，D保持不变，相加后即转换成数字.
     *
     * @param ip ip地址字符串
     * @return 如果返回值为-1,则转换失败，否则返回转换后的结果
     */
    private static long convertIp2Number(String ip) {
        String[] ips;
        long currentResult = -1;
        ips = ip.split("\\.");
        if (ips.length == 4) {
            currentResult = (Long.parseLong(ips[0]) << 24) + (Long.parseLong(ips[1]) << 16) + (Long.parseLong(ips[2]) << 8) + Long.parseLong(ips[3]);
        }
        return currentResult;
    }

    private static boolean compareIP(String firstIP, String secondIP) {
        long first = convertIp2Number(firstIP);
        long second = convertIp2Number(secondIP);
        // Equal ends are allowed, so a one-address range is legal.
        return first <= second;
    }

    /**
     * 判断入参字符串是否合法.
     *
     * @param requestParam 待验证的请求参数
     * @param pattern      正则表达式
     * @return 是否合法 如果requestParam传进来为null则返回true，否则做匹配
     */
    public static boolean isLegalParams(String requestParam, Pattern pattern) {
        // Null or empty counts as legal. Otherwise the pattern must match the whole string, not
        // just a part of it.
        if (EmptyUtils.isEmpty(requestParam)) {
            return true;
        }
        boolean isLegal = false;
        Matcher matcher = pattern.matcher(requestParam);
        if (matcher.matches()) {
            isLegal = true;
        }
        return isLegal;
    }

    /**
     * 判断字符串是否是合理的IP地址.
     *
     * @param ipAddress IP地址
     * @return 是否合法
     */
    public static boolean checkIpFormat(String ipAddress) {
        char[] chs = ipAddress.toCharArray();
        boolean containsDot = false;
        int digit = 0;
        // This first pass screens characters with Character.digit in base 16. Hex letters still
        // get through here, and calculateV4Val rejects them later because it accepts only 0 to 9.
        for (char ch : chs) {
            if (ch == '.') {
                containsDot = true;
            } else {
                digit = Character.digit(ch, 16);
                if (digit == CoreConstant.IP_CONVERT_ERROR_CODE) {
                    return false;
                }
            }
        }
        return ipCheck(containsDot, ipAddress);
    }

    private static boolean ipCheck(boolean containsDot, String ipAddress) {
        // Text without any dot is never an IPv4 address.
        if (containsDot) {
            return ipStringFormatV4Bytes(ipAddress).length != 0;
        }
        return false;
    }

    private static byte[] ipStringFormatV4Bytes(String ipAddress) {
        int dotCount = charCount(ipAddress);

        // Exactly three dots are required, so "1.2.3" and "1.2.3.4.5" both fail before any segment
        // is parsed.
        if (dotCount != 3) {
            return new byte[0];
        }
        byte[] bytes = new byte[4];

        int beginIndex = 0;
        int finishIndex = 0;

        try {
            for (int i = 0; i < 4; i++) {
                finishIndex = ipAddress.indexOf('.', beginIndex);
                // When no further dot is found, the last segment runs to the end of the string.
                if (finishIndex == CoreConstant.IP_CONVERT_ERROR_CODE) {
                    finishIndex = ipAddress.length();
                }
                bytes[i] = convertV4ToByte(ipAddress.substring(beginIndex, finishIndex));
                beginIndex = finishIndex + 1;
            }
        } catch (NumberFormatException ex) {
            // Every segment error arrives as a NumberFormatException from compare and becomes an
            // empty array, which ipCheck reads as invalid.
            return new byte[0];
        }
        return bytes;
    }

    private static int charCount(String ipAddress) {
        int count = 0;
        for (char cc : ipAddress.toCharArray()) {
            if (cc == '.') {
                count++;
            }
        }
        return count;
    }

    private static byte convertV4ToByte(String ipSegment) {
        int len = ipSegment.length();
        // A segment must be 1 to 3 characters, so ".." leaves an empty segment that fails. A
        // leading zero is rejected ("01" fails, "0" passes), and values above 255 such as "256"
        // fail.
        compare(len <= 0 || len > 3);
        compare(len > 1 && ipSegment.startsWith(String.valueOf(0)));
        int val = calculateV4Val(ipSegment);
        compare(val > 255);
        // The cast wraps values above 127, but callers only look at the array's length, never its
        // bytes.
        return (byte) val;
    }

    private static void compare(boolean result) {
        if (result) {
            throw new NumberFormatException();
        }
    }

    private static int calculateV4Val(String ipSegment) {
        char[] chs = ipSegment.toCharArray();
        for (char ch : chs) {
            compare(ch < '0' || ch > '9');
        }
        return Integer.parseInt(ipSegment);
    }
}
