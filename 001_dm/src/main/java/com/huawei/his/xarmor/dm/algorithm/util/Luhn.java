package com.huawei.his.xarmor.dm.algorithm.util;

import org.apache.commons.lang3.StringUtils;

/*Check Digit by LUHN algorithm*/
public class Luhn {

    /**
     * Computes the check digit to append to inData. It returns -1 for blank input or any non-digit
     * character.
     */
    public static int getLuhn(String inData) {
        /*空串或非数字字符返回-1*/
        if (StringUtils.isBlank(inData)) {
            return -1;
        }
        int len = inData.length();
        int luhnValue = 0;
        char tempChar;
        for (int i = 0; i < len; i++) {
            /*从最右位开始，偶数下标上的数字乘以2后相加（乘积为两位数则两位数字相加），其余位上的数字直接相加*/
            tempChar = inData.charAt(len - 1 - i);
            if (tempChar < '0' || tempChar > '9') {
                return -1;
            }
            // The rightmost digit (i = 0) is doubled. A doubled digit above 9 adds its digit sum,
            // so 7 becomes 14, which adds 5.
            if ((i & 0x01) == 0) {
                int temp = (tempChar - '0') << 1;
                if (temp < 10) {
                    luhnValue += temp;
                } else {
                    luhnValue += (temp / 10 + temp % 10);
                }
            } else {
                luhnValue += (tempChar - '0');
            }
        }
        /*4、将和对10取余，得到n*/
        luhnValue %= 10;
    /*5、如果“n=0”，则校验码为0，如果n>0，那么校验码=10-n*/
        if (luhnValue > 0) {
            // "7992739871" sums to 67, giving 7, so the check digit is 10 - 7 = 3.
            return (10 - luhnValue);
        }
        return luhnValue;
    }

    /*check*/
    public static boolean checkLuhn(String inData) {
        // True when the last digit is the check digit of the digits before it. It is false for
        // blank, one-digit or non-digit input.
        return inData != null && inData.length() > 1
                && getLuhn(inData.substring(0, inData.length() - 1)) == inData.charAt(inData.length() - 1) - '0';
    }

    /*add*/
    public static String addLuhn(String inData) {
        int luhn = getLuhn(inData);
        if (luhn < 0 || luhn > 9) {
            // Invalid input yields an empty string rather than the input unchanged.
            return "";
        }
        return inData.concat(Integer.toString(luhn));
    }

}
