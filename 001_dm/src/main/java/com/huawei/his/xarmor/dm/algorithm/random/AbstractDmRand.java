package com.huawei.his.xarmor.dm.algorithm.random;

import com.huawei.his.xarmor.dm.algorithm.util.DateUtil;
import com.huawei.his.xarmor.dm.algorithm.util.IpUtil;
import com.huawei.his.xarmor.dm.algorithm.util.Luhn;

import java.math.BigInteger;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Title ：AbstractDmRand<br>
 * Description : Random parent class
 */
public abstract class AbstractDmRand {
    /** Minimum string length */
    public static final int MIN_STRING_LEN = 1;

    /**  Maximum string length */
    public static final int MAX_STRING_LEN = 1024;

    /**  Default string length */
    public static final int DEF_STRING_LEN = 16;

    /**  Minimum email length  */
    public static final int MIN_EMAIL_LEN = 16;

    /**  Maximum email length  */
    public static final int MAX_EMAIL_LEN = 64;

    /**  Default length of Email  */
    public static final int DEF_EMAIL_LEN = 19;

    // An integer may represent a maximum of 9 digits
    /** Number of maximum integer bits */
    public static final int MAX_INT_DIGITAL_LEN = 9;

    /** String generation, list of existing characters */
    private static final char[] SYMBOLS;

    /** Cached second Gaussian distribution random number */
    protected double nextNextGaussianVal;

    /** Determine whether the Gaussian random number is cached */
    protected boolean haveNextNextGaussianVal = false;

    static {
        StringBuilder symbolBuilder = new StringBuilder();
        // Add all digits 0-9 to SYMBOLS
        for (char cha = '0'; cha <= '9'; cha++) {
            symbolBuilder.append(cha);
        }

        // Add all lowercase letters a-z to SYMBOLS
        for (char cha = 'a'; cha <= 'z'; cha++) {
            symbolBuilder.append(cha);
        }

        // Add all uppercase letters A-Z to SYMBOLS
        for (char cha = 'A'; cha <= 'Z'; cha++) {
            symbolBuilder.append(cha);
        }
        // The order matters. The first 36 entries are digits and lowercase letters, and
        // getNextString uses only those when sensitive is false, because the 26 uppercase letters
        // come last.
        SYMBOLS = symbolBuilder.toString().toCharArray();
    }

    /**
     *  Random generation of an int value
     * 
     * @return an int value
     */
    public abstract int getNextInt();

    /**
     * Random generation of an int value below a bound
     * 
     * @param bound max value
     *            the ceiling of the int value that can be generated
     * @return an int within [0 to bound-1]
     */
    public abstract int getNextInt(int bound);

    /**
     * Random generation of a long value
     *
     * @return a random long value
     */
    public abstract long getNextLong();

    /**
     * Random generation of a long [0 to bound-1] value
     *
     * @param bound the ceiling of the long value that can be generated
     * @return a random long value within [0 to bound-1]
     */
    public abstract long getNextLong(long bound);

    /**
     * Random generation [0 to 1.0) float value
     *
     * @return random float value
     */
    public abstract float getNextFloat();

    /**
     * Randomly generate [0 to 1.0) double values
     *
     * @return random double value
     */
    public abstract double getNextDouble();

    /**
     * Generate true or false randomly
     * 
     * @return true or false
     */
    public abstract boolean getNextBoolean();

    /**
     * It is used to generate random byte array and put them into the user's byte array
     *
     * @param bytes an array
     */
    public abstract void getNextBytes(byte[] bytes);

    /**
     * Randomly generate a string of numbers with a specified length
     * 
     * @param len length
     * @return a string of digits of the given length, or an empty string
     */
    public String getNextDigital(int len) {
        if (len < 1) {
            return "";
        }
        String outStr = "";
        String tmpStr = "";
        int tmpVal = len;
        // Digits are drawn in chunks of 9, because 10^9 still fits in an int. Example: len 20
        // gives chunks of 9, 9 and 2 digits.
        while (tmpVal > MAX_INT_DIGITAL_LEN) {
            tmpVal -= MAX_INT_DIGITAL_LEN;
            tmpStr = nextDigitalStr(MAX_INT_DIGITAL_LEN);
            outStr = (outStr.length() > 0) ? outStr.concat(tmpStr) : tmpStr;
        }
        if (tmpVal > 0) {
            tmpStr = nextDigitalStr(tmpVal);
            outStr = (outStr.length() > 0) ? outStr.concat(tmpStr) : tmpStr;
        }
        return outStr;
    }

    /**
     * Randomly generate a string of digits with a specified number of digits
     * 
     * @param digitals Digital Field Length
     * @return A string of digits with number of digits
     *  or an empty string when the number of required digits exceeds 9 digits
     */
    public String nextDigitalStr(int digitals) {
        // As an integer, a maximum of 9 digits can be represented
        if (digitals > MAX_INT_DIGITAL_LEN) {
            return "";
        }
        // digitals must not be negative, since a negative array size throws here. A value of 0
        // yields an empty string.
        char[] outChar = new char[digitals];
        long rndValue = nextDigital(digitals);

        for (int i = 0; i < digitals; i++) {
            // 48 is '0'. Digits are filled from the right, so leading zeros are kept, e.g.
            // digitals 4 with value 42 gives "0042".
            outChar[digitals - i - 1] = (char) (48 + rndValue % 10);
            rndValue = rndValue / 10;
        }
        return new String(outChar);
    }

    /**
     * Random Generation of Numbers with Specified Number of Digits
     * 
     * @param digitals Digital Field Length
     * @return a number below 10 to the power of digitals,
     *     -1 is returned when the required number of digits exceeds 9
     */
    public int nextDigital(int digitals) {
        // An integer may represent a maximum of 9 digits
        if (digitals > MAX_INT_DIGITAL_LEN) {
            return -1;
        }
        // bound becomes 10^digitals, e.g. 3 gives 1000 and a result from 0 to 999. 10^9 is below
        // Integer.MAX_VALUE.
        int bound = 10;
        for (int i = 1; i < digitals; i++) {
            bound = 10 * bound;
        }
        return getNextInt(bound);
    }

    /**
     * Randomly generate dates
     * 
     * @param leastDate Earliest date of date
     * @param boundDate The latest date of date, must be larger than the earliest date
     * @param hasTime Is Time Required
     * @param dateFormat Date format
     * @return a string of date or an empty string
     */
    public String getNextDate(String leastDate, String boundDate,
            boolean hasTime, int dateFormat) {
        Optional<Date> minDateOptional = DateUtil.parse(leastDate, 0, 2);
        Date minDate = null;
        if (minDateOptional.isPresent()) {
            minDate = minDateOptional.get();
        }
        Optional<Date> maxDateOptional = DateUtil.parse(boundDate, 0, 2);
        Date maxDate = null;
        if (maxDateOptional.isPresent()) {
            maxDate = maxDateOptional.get();
        }

        // If either bound fails to parse, the result is an empty string.
        if (minDate == null || maxDate == null) {
            return "";
        }
        Optional<Date> outDateOption = nextDate(minDate, maxDate);
        if (!outDateOption.isPresent()) {
            return "";
        }
        Date outDate = outDateOption.get();
        // Without hasTime, the time of the date is truncated
        return hasTime ? DateUtil.formatDate(outDate,
                dateFormat, 1)
                : DateUtil.formatDate(outDate, dateFormat, 2);
    }

    /**
     * Randomly generate dates
     * 
     * @param leastDate Earliest date of date
     * @param boundDate The latest date of date, must be larger than the earliest date
     * @return a date string
     */
    public String getNextDate(String leastDate, String boundDate) {
        // By default, time information is not required
        return getNextDate(leastDate, boundDate, false, 0);
    }

    /**
     * Randomly generate dates
     * 
     * @param minDate The earliest date of date, cannot be empty
     * @param maxDate The latest date of date, cannot be empty
     * @return a date object or an empty Optional
     */
    public Optional<Date> nextDate(Date minDate, Date maxDate) {
        if (minDate == null || maxDate == null) {
            return Optional.empty();
        }
        // In milliseconds
        long minTime = minDate.getTime();
        long maxTime = maxDate.getTime();

        // Equal dates are rejected as well, so the range always spans at least one millisecond.
        if (minTime >= maxTime) {
            // Leading date, greater than or equal to trailing date, error
            return Optional.empty();
        }

        Date outDate = new Date();
        // The result lies from minTime inclusive up to maxTime exclusive, given the [0, bound-1]
        // contract of getNextLong.
        outDate.setTime(getNextLong(maxTime - minTime) + minTime);
        return Optional.of(outDate);
    }

    /**
     * Random generation of Phone Number
     * 
     * @param prefixStr the leading area number
     * @param totalLen the whole number of digits
     * @return a mobile number string or an empty string
     */
    public String getNextPhoneNumber(String prefixStr, int totalLen) {
        // A null prefix makes the whole number random. An empty prefix goes through the length
        // check below instead.
        if (prefixStr == null) {
            return getNextDigital(totalLen);
        }
        int prefixLen = prefixStr.length();
        // The prefix must leave at least one random digit. Example: prefix "138" with totalLen 11
        // appends 8 random digits.
        return (totalLen <= prefixLen) ? ""
                : prefixStr.concat(getNextDigital(totalLen - prefixLen));
    }

    /**
     * Random generation of bank card numbers
     * 
     * @param prefixStr bank card head
     * @param totalLen Bank Card Length
     * @return a bank card string or an empty string
     */
    public String getBankCardNumber(String prefixStr, int totalLen) {
        if (prefixStr == null) {
            // Here and below, prefix plus random digits come to totalLen - 1 characters before
            // Luhn.addLuhn is applied.
            return Luhn.addLuhn(getNextDigital(totalLen - 1));
        }
        int prefixLen = prefixStr.length();
        return (totalLen <= prefixLen + 1) ? ""
                : Luhn.addLuhn(prefixStr
                        .concat(getNextDigital(totalLen - prefixLen - 1)));
    }

    /**
     * Random IMEI Generation
     * 
     * @param prefixStr IMEI Head (Key Digits)
     * @param hasChecksum Is Checksum Validation Required
     * @return IMEI string or an empty string
     */
    public String getNextIMEI(String prefixStr, boolean hasChecksum) {
        int totalLen = 15;
        if (prefixStr == null) {
            return hasChecksum ? Luhn.addLuhn(getNextDigital(totalLen - 1))
                    : getNextDigital(totalLen);
        }
        int prefixLen = prefixStr.length();
        // A prefix of 14 or more characters gives an empty string. Otherwise prefix plus random
        // digits come to 15 characters, or to 14 before Luhn.addLuhn appends the check digit.
        if (totalLen <= prefixLen + 1) {
            return "";
        }
        return hasChecksum
                ? Luhn.addLuhn(prefixStr.concat(getNextDigital(totalLen - prefixLen - 1)))
                : prefixStr.concat(getNextDigital(totalLen - prefixLen));
    }

    /**
     * Randomly generate an IP address from minIPv4 (inclusive) up to maxIPv4 (exclusive)
     *
     * @param minIPv4 Minimum IPv4
     * @param maxIPv4 Maximum IPv4
     * @param subnetMask the subnet mask
     * @return Randomly generated IPv4 address
     */
    public String getNextIPv4(String minIPv4, String maxIPv4, int subnetMask) {
        String minIPv4Temp = null;
        if (StringUtils.isBlank(minIPv4)) {
            minIPv4Temp = "0.0.0.0";
        } else {
            minIPv4Temp = minIPv4;
        }
        String maxIPv4Temp = null;
        if (StringUtils.isBlank(maxIPv4)) {
            maxIPv4Temp = "255.255.255.255";
        } else {
            maxIPv4Temp = maxIPv4;
        }
        // Subnet mask values are tested to be between 1 and 31
        if (subnetMask > 31 || subnetMask < 1) {
            return "";
        }

        long minIp = IpUtil.ipv4ToLong(minIPv4Temp);
        long maxIp = IpUtil.ipv4ToLong(maxIPv4Temp);

        // Minimum must be less than maximum
        if (minIp >= maxIp) {
            return "";
        }

        // With the default bounds the range spans 2^32 - 1 addresses. This needs the wide-bound
        // path of getNextLong, since it exceeds Integer.MAX_VALUE.
        long bound = maxIp - minIp;
        long maskVal = (1 << (32 - subnetMask)) - 1;
        long rndIp = minIp + getNextLong(bound);
        return IpUtil.longToStr(rndIp);
    }

    /**
     * Random generation in a subnet
     *
     * @param strIPv4 A IPv4 address within a subnet
     * @param subnetMask subnet mask
     * @return Randomly generated IP address or an empty string
     */
    public String getNextIPv4(String strIPv4, int subnetMask) {
        if (strIPv4 == null) {
            return "";
        }
        // Only subnet masks between 2 and 30 are accepted
        if (subnetMask >= 31 || subnetMask <= 1) {
            return "";
        }
        int subnetBits = 32 - subnetMask;
        // The minimum IP of the subnet is obtained by shifting the address right and back left.
        long minIp = ((IpUtil.ipv4ToLong(strIPv4) >> subnetBits) & ~0L) << subnetBits;

        // Example: mask 24 gives 255, so rnd is 0 to 254.
        long bound = (1 << (32 - subnetMask)) - 1;

        long rnd = getNextLong(bound);
        // Zero is redrawn, so the host part stays from 1 to 2^(32 - mask) - 2. The network and
        // all-ones addresses are never produced.
        while (rnd == 0) {
            rnd = getNextLong(bound);
        }
        return IpUtil.longToStr(minIp + rnd);
    }

    /**
     * Randomly generate an IPv6 address within the subnet of strIPv6
     *
     * @param strIPv6 a IPv6 address in a subnet
     * @param prefixBits prefix length in bits
     * @return a IPv6 address or an empty string
     */
    public String getNextIPv6(String strIPv6, int prefixBits) {
        if (strIPv6 == null) {
            return "";
        }
        // Only prefix lengths between 2 and 126 are accepted
        if (prefixBits >= 127 || prefixBits <= 1) {
            return "";
        }
        // Host bytes are overwritten from the last byte backwards, e.g. prefix 64 randomizes the
        // last 8 bytes.
        byte[] rndBytes = IpUtil.ipv6ToBytes(strIPv6);
        int bits = 128 - prefixBits;

        int num = 0;
        while (bits >= 8) {
            // Each full host byte is randomized within 1 to 254
            rndBytes[16 - num - 1] = (byte) (getNextInt(254) + 1);
            num++;
            bits = bits - 8;
        }
        if (bits > 0) {
            int bound = ((1 << bits) & 0xff);
            rndBytes[16 - num - 1] = (byte) ((rndBytes[16 - num - 1] & ~(bound - 1) & 0xff)
                    | getNextInt(bound));
        }

        return IpUtil.bytesToStr(rndBytes);
    }

    /**
     * Randomly generate a large integer less than a bound
     *
     * @param bound the max value
     * @return return a non null BigInteger value
     */
    public BigInteger getNextBigInt(BigInteger bound) {
        // bound must not be null. rndBytes has the same length as the two's-complement form of
        // bound.
        byte[] boundBytes = bound.toByteArray();
        byte[] rndBytes = new byte[boundBytes.length];

        BigInteger retVal = bound;
        // Values are redrawn until one compares below bound.
        while (retVal.compareTo(bound) >= 0) {
            getNextBytes(rndBytes);
            // Keep the first byte below the first byte of the bound
            if ((rndBytes[0] & 0xff) > (boundBytes[0] & 0xff)) {
                rndBytes[0] = (byte) getNextInt((boundBytes[0] & 0xff) + 1);
            }
            retVal = new BigInteger(rndBytes);
        }
        return retVal;
    }

    /**
     * Randomly generate mailboxes within a specified length
     *
     * @return a mailbox string or an empty string
     */
    public String getNextEmail() {
        return getNextEmail(DEF_EMAIL_LEN); // Default 19 characters
    }

    /**
     * Randomly generate mailboxes within a specified length
     *
     * @param totalLen mailbox length
     * @return a mailbox string or an empty string
     */
    public String getNextEmail(int totalLen) {
        // Clamp the length between the minimum and the maximum email length
        int len = Math.min(MAX_EMAIL_LEN,
                Math.max(totalLen, MIN_EMAIL_LEN));
        // A random lowercase letter
        char startChar1 = (char)(getNextInt(26) + 'a');
        // The user name takes the remaining length
        String outString = String.valueOf(startChar1).concat(getNextString(len - 12, false)).concat("@");
        // Domain name takes 6. com takes 4.
        return outString.concat(getNextString(6, false)).concat(".com");
    }

    /**
     * Randomly generate a string
     *
     * @return
     *        a string of length 16 characters
     */
    public String getNextString() {
        return getNextString(DEF_STRING_LEN, true);
    }

    /**
     * Randomly generate a string byte
     *
     * @param totalLen
     *            string length
     * @param sensitive
     *            Represents whether the string is case sensitive
     *
     * @return a string with random ASCii or an empty string
     */

    public String getNextString(int totalLen, boolean sensitive) {
        if (totalLen < 1) {
            return "";
        }
        // Lengths above 1024 are cut to 1024.
        int len = Math.min(MAX_STRING_LEN, totalLen);
        // 36 covers digits and lowercase only, while 62 adds uppercase.
        int maxVal = sensitive ? SYMBOLS.length : SYMBOLS.length - 26;
        char[] buf = new char[len];
        for (int idx = 0; idx < buf.length; ++idx) {
            buf[idx] = SYMBOLS[getNextInt(maxVal)];
        }
        return new String(buf);
    }

}
