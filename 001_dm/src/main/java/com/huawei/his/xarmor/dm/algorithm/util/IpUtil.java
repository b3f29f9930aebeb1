/*
 * Converts IP addresses between byte arrays, 32-bit long values and text: dotted decimal for IPv4
 * and colon-separated hex for IPv6. Byte input is dispatched by its length (4 or 16), and
 * ipv6ToBytes reuses ipv4ToBytes for an embedded IPv4 tail.
 */
package com.huawei.his.xarmor.dm.algorithm.util;

public class IpUtil {

    /**
     * IPv4地址字节长度.
     */
    private static final int IPV4_BYTE_LEN = 4;

    /**
     * IPv6地址字节长度.
     */
    private static final int IPV6_BYTE_LEN = 16;

    /**
     * The IPv6 group separator, used when printing groups and when splitting text.
     */
    private static final String IP_SPLIT_CHAR = ":";

    /**
     * 这个方法用来将字节数组转换成IPv4地址字符串
     *
     * @param bytesIp 字节数组
     * @return IPv4地址字符串
     */
    private static String bytesToStrIPv4(byte[] bytesIp) {
        if (bytesIp.length != IPV4_BYTE_LEN) {
            return null;
        }

        // Masking with 0xFF turns a signed byte into 0..255, so (byte) 0xC0, which is -64, prints
        // as 192.
        String outStr = Integer.toString(bytesIp[0] & 0xFF);

        outStr = outStr.concat(".").concat(Integer.toString(bytesIp[1] & 0xFF));

        outStr = outStr.concat(".").concat(Integer.toString(bytesIp[2] & 0xFF));

        return outStr.concat(".").concat(Integer.toString(bytesIp[3] & 0xFF));
    }

    /**
     * 这个方法用来将字节数组转换成IPv6地址字符串
     *
     * @param bytesIp 字节数组
     * @return IPv6地址字符串
     */
    private static String bytesToStrIPv6(byte[] bytesIp) {

        if (bytesIp.length != IPV6_BYTE_LEN) {
            return null;
        }

        // Each group joins two bytes, high byte first, and prints in lowercase hex with no leading
        // zeros and no :: compression. The loopback address therefore prints as 0:0:0:0:0:0:0:1.
        int hi2bytes = (bytesIp[0] & 0XFF) << 8 | (bytesIp[1] & 0XFF);
        String outStr = Integer.toString(hi2bytes, 16);

        for (int i = 1; i < 8; i++) {
            outStr = outStr.concat(IP_SPLIT_CHAR);
            hi2bytes = (bytesIp[2 * i] & 0XFF) << 8 | (bytesIp[2 * i + 1] & 0XFF);
            outStr = outStr.concat(Integer.toString(hi2bytes, 16));
        }

        return outStr;
    }

    /**
     * 这个方法用来将字节数组转换成字符串形式的ip(IPv4) / ipv6
     *
     * @param bytesIp 字节数组
     * @return 字符串形式的ip地址
     */
    public static String bytesToStr(byte[] bytesIp) {
        if (bytesIp.length == IPV4_BYTE_LEN) {
            return bytesToStrIPv4(bytesIp);
        }
        if (bytesIp.length == IPV6_BYTE_LEN) {
            return bytesToStrIPv6(bytesIp);
        }
        // Any length other than 4 or 16 gives null.
        return null;
    }

    /**
     * 这个方法用来将long型的IPv4地址转换成点分十进制的IP地址
     *
     * @param ipv4 IPv4地址(long)
     * @return 点分十进制的IPv4地址字符串
     */
    public static String longToStr(long ipv4) {

        // Only the low 32 bits are read: each shift moves one octet into the low byte, and the
        // mask isolates it.
        String outStr = Integer.toString((int) (ipv4 >> 24) & 0xFF);

        outStr = outStr.concat(".").concat(Integer.toString((int) (ipv4 >> 16) & 0xFF));

        outStr = outStr.concat(".").concat(Integer.toString((int) (ipv4 >> 8) & 0xFF));

        return outStr.concat(".").concat(Integer.toString((int) ipv4 & 0xFF));
    }

    /**
     * 字符串类型的点分十进制IPv4地址转换为Bytes 如:10.20.30.40 -> {0A,14,1E,28}
     *
     * @param strIPv4 点分十进制表示的ipv4
     * @return bytes[]
     */
    public static byte[] ipv4ToBytes(String strIPv4) {
        byte[] ipBytes = new byte[IPV4_BYTE_LEN];
        // Exactly three dots are expected. A missing dot makes indexOf return -1 and a substring
        // call throws, while a non-numeric part throws NumberFormatException.
        int pos1 = strIPv4.indexOf(".");
        int pos2 = strIPv4.indexOf(".", pos1 + 1);
        int pos3 = strIPv4.indexOf(".", pos2 + 1);
        // The cast keeps the low 8 bits, so 200 is stored as -56.
        ipBytes[0] = (byte) Integer.parseInt(strIPv4.substring(0, pos1));
        ipBytes[1] = (byte) Integer.parseInt(strIPv4.substring(pos1 + 1, pos2));
        ipBytes[2] = (byte) Integer.parseInt(strIPv4.substring(pos2 + 1, pos3));
        ipBytes[3] = (byte) Integer.parseInt(strIPv4.substring(pos3 + 1));
        return ipBytes;
    }

    /**
     * 这个方法用来将点分十进制的IPv4地址转换成long型的IPv4地址
     *
     * @param strIPv4 点分十进制的IPv4地址
     * @return IPv4地址(long型)
     */
    public static long ipv4ToLong(String strIPv4) {
        int pos1 = strIPv4.indexOf(".");
        int pos2 = strIPv4.indexOf(".", pos1 + 1);
        int pos3 = strIPv4.indexOf(".", pos2 + 1);
        long retIp = (long) Integer.parseInt(strIPv4.substring(0, pos1)) << 24;
        retIp |= (long) Integer.parseInt(strIPv4.substring(pos1 + 1, pos2)) << 16;
        retIp |= (long) Integer.parseInt(strIPv4.substring(pos2 + 1, pos3)) << 8;
        retIp |= (long) Integer.parseInt(strIPv4.substring(pos3 + 1));
        return retIp;
    }

    /**
     * 这个方法用来将冒号分隔表示的IPv6地址转换为byte[]表示，地址中的双冒号(例如：0::)
     * 拆分后会得到一个空串, 需要按照应该占位的大小进行填充，进行补位处理
     *
     * @param strIpv6 冒号分隔表示的IPv6地址
     * @return 字节数组表示的IPv6地址
     */
    public static byte[] ipv6ToBytes(String strIpv6) {
        byte[] ipBytes = new byte[IPV6_BYTE_LEN];
        // Bytes are written from the end backward, and byt holds the next free index.
        int byt = 15;
        boolean comFlag = false;
        // One leading or trailing colon is removed so that "::1" becomes ":1" and splits into one
        // empty group instead of two.
        if (strIpv6.startsWith(":")) {
            strIpv6 = strIpv6.substring(1);
        }
        if (strIpv6.endsWith(":")) {
            strIpv6 = strIpv6.substring(0, strIpv6.length() - 1);
        }
        // The limit of -1 keeps a trailing empty string, so "1::" (stripped to "1:") still yields
        // the empty group that marks the gap.
        String[] groupsIpv6 = strIpv6.split(":", -1);
        int groupValue;
        byte[] ipv4Bytes;
        // Walking from the last group lets an IPv4 tail set comFlag before the empty group is
        // sized.
        for (int num = groupsIpv6.length - 1; num > -1; num--) {
            if (groupsIpv6[num].contains(".")) {
                ipv4Bytes = ipv4ToBytes(groupsIpv6[num]);
                ipBytes[byt--] = ipv4Bytes[3];
                ipBytes[byt--] = ipv4Bytes[2];
                ipBytes[byt--] = ipv4Bytes[1];
                ipBytes[byt--] = ipv4Bytes[0];
                comFlag = true;
            } else if ("".equals(groupsIpv6[num])) {
                int zeroGroups = 9 - (groupsIpv6.length + (comFlag ? 1 : 0));
                while (zeroGroups-- > 0) {
                    ipBytes[byt--] = (byte) 0;
                    ipBytes[byt--] = (byte) 0;
                }
            } else {
                groupValue = Integer.parseInt(groupsIpv6[num], 16);
                // The low byte is stored first because the index moves backward.
                ipBytes[byt--] = (byte) groupValue;
                ipBytes[byt--] = (byte) (groupValue >> 8);
            }
        }

        return ipBytes;
    }
}
