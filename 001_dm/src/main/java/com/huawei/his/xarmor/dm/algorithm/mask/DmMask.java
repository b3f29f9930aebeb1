package com.huawei.his.xarmor.dm.algorithm.mask;

import org.apache.commons.lang3.StringUtils;

/**
 * Title ：DmMask<br>
 * Description : Mask class
 */
public class DmMask {
    /** 
     * Constant-mask the m characters on the left and the n characters on the right
     */
    public static final int MASK_M_AND_N = 1;

    /**
     * Constant-mask the characters from position m to position n
     */
    public static final int MASK_M_TO_N = 2;

    /**
     *  Constantly unmask the m characters on the left and the n characters on the right
     */
    public static final int NO_MASK_M_AND_N = 3;

    /**
     * Leaves the characters from position m to position n unmasked, with the rest masked
     */
    public static final int NO_MASK_M_TO_N = 4;

    /**
     * Mask the m characters on the left side and the n characters on the right side
     * 
     * @param inputString  input string
     * @param front Left m position
     * @param after Right n position
     * @param maskCharAscii Masked characters
     * @return mask result
     */
    public static String maskMandN(String inputString, int front,
            int after, char maskCharAscii) {
        return doMask(inputString, front, after, maskCharAscii, MASK_M_AND_N);
    }

    /**
     * Mask the characters from position m to position n
     * 
     * @param inputString input string
     * @param front first masked position m (counted from 1)
     * @param after last masked position n, up to the end of the string when 0
     * @param maskCharAscii Masked characters
     * @return mask result
     */
    public static String maskMtoN(String inputString, int front, int after,
            char maskCharAscii) {
        return doMask(inputString, front, after, maskCharAscii, MASK_M_TO_N);
    }

    /**
     * Constantly unmask the m characters on the left and n characters on the right
     * 
     * @param inputString input string
     * @param front Left first m position
     * @param after Right first n position
     * @param maskCharAscii masked characters
     * @return mask result
     */
    public static String noMaskMandN(String inputString, int front,
            int after, char maskCharAscii) {
        return doMask(inputString, front, after, maskCharAscii, NO_MASK_M_AND_N);
    }

    /**
     * Leaves the characters from position m to position n unmasked, with the rest masked
     * 
     * @param inputString input string
     * @param front first unmasked position m (counted from 1)
     * @param after last unmasked position n
     * @param maskCharAscii masked characters
     * @return mask result
     */
    public static String noMaskMtoN(String inputString, int front, int after,
            char maskCharAscii) {
        return doMask(inputString, front, after, maskCharAscii, NO_MASK_M_TO_N);
    }

    /**
     * do mask
     * 
     * @param inputString input string
     * @param mLength the m value of the mask type
     * @param nLength the n value of the mask type
     * @param maskCharAscii masked characters
     * @param maskType mask type
     * @return mask result
     */
    public static String doMask(String inputString, int mLength, int nLength,
            char maskCharAscii, int maskType) {
        // Null or empty input returns an empty string for every mask type.
        if (StringUtils.isEmpty(inputString)) {
            return "";
        }
        int len = inputString.length();
        // A negative m or n returns an empty string, not the input.
        if (mLength < 0 || nLength < 0) {
            return "";
        }
        // Masking works on a copy of the characters, so inputString itself is left unchanged.
        char[] charArray = inputString.toCharArray();

        switch (maskType) {
        case MASK_M_AND_N:
            doMaskMAndN(charArray, len, mLength, nLength, maskCharAscii);
            break;
        case MASK_M_TO_N:
            doMaskM2N(charArray, len, mLength, nLength, maskCharAscii);
            break;
        case NO_MASK_M_AND_N:
            doNoMaskMAndN(charArray, len, mLength, nLength, maskCharAscii);
            break;
        case NO_MASK_M_TO_N:
            doNoMaskM2N(charArray, len, mLength, nLength, maskCharAscii);
            break;
        // An unknown mask type returns the input unchanged.
        default:
            break;
        }
        return new String(charArray);

    }

    /**
     * m and n are each clamped to the length, so overlapping ends mask the whole string. Example:
     * "abcdef" with m=2, n=3 gives "**c***".
     */
    private static void doMaskMAndN(char[] charArray, int len, int mLength,
            int nLength, char maskCharAscii) {
        int lmLen = (mLength > len) ? len : mLength;
        for (int i = 0; i < lmLen; i++) {
            charArray[i] = maskCharAscii;
        }
        int lnLen = (nLength > 0) ? nLength : 0;
        lnLen = (lnLen > len) ? len : lnLen;
        for (int i = len - lnLen; i < len; i++) {
            charArray[i] = maskCharAscii;
        }
    }

    /**
     * Positions are counted from 1, and m=0 acts like m=1 because of the i >= 0 check. n=0 masks
     * to the end. Example: "abcdef" with m=2, n=4 gives "a***ef". When n < m, nothing is masked.
     */
    private static void doMaskM2N(char[] charArray, int len, int mLength,
            int nLength, char maskCharAscii) {

        int maskLen = (nLength > 0) ? nLength : len;
        maskLen = (maskLen > len) ? len : maskLen;
        for (int i = mLength - 1; i < maskLen; i++) {
            if (i >= 0) {
                charArray[i] = maskCharAscii;
            }
        }
    }

    /**
     * Keeps m characters on the left and n on the right. Example: "abcdef" with m=1, n=2 gives
     * "a***ef". If m + n is at least the length, nothing is masked.
     */
    private static void doNoMaskMAndN(char[] charArray, int len, int mLength,
            int nLength, char maskCharAscii) {

        for (int i = mLength; i < len - nLength; i++) {
            charArray[i] = maskCharAscii;
        }
    }

    /**
     * Here leftLength is the string length, maskLength is m and numLength is n. Example: "abcdef"
     * with m=2, n=4 gives "*bcd**". If m exceeds the length, the first loop masks the whole
     * string.
     */
    private static void doNoMaskM2N(char[] charArray, int leftLength,
            int maskLength, int numLength, char maskCharAscii) {

        int len = (maskLength > leftLength) ? leftLength : maskLength - 1;
        for (int i = 0; i < len; i++) {
            charArray[i] = maskCharAscii;
        }
        if (numLength > 0) {
            for (int i = numLength; i < leftLength; i++) {
                charArray[i] = maskCharAscii;
            }
        } else {
            for (int i = numLength; i > leftLength; i++) {
                charArray[i] = maskCharAscii;
            }
        }
    }

    /**
     * From the specified delimiter, the rear is masked
     *
     * @param inputString input string
     * @param specialChar special character, delimiter
     * @param maskCharAscii masked characters
     * @return mask result
     */
    public static String maskAfterSpecialChar(String inputString,
            char specialChar, char maskCharAscii) {
        if (StringUtils.isEmpty(inputString)) {
            return "";
        }

        // Only the first occurrence of the delimiter counts. Example: "user@mail" with '@' gives
        // "user@****".
        int index = inputString.indexOf(specialChar);
        int len = inputString.length();
        // With no delimiter, or a delimiter in the last position, the input is returned unchanged.
        if (index < 0 || len == index + 1) {
            return inputString;
        }

        char[] charArray = inputString.toCharArray();
        for (int i = index + 1; i < len; i++) {
            charArray[i] = maskCharAscii;
        }
        return new String(charArray);
    }

    /**
     * Before the specified symbol, the string is masked
     *
     * @param inputString input string
     * @param specialChar special character, delimiter
     * @param maskCharAscii masked characters
     * @return mask result
     */
    public static String maskBeforeSpecialChar(String inputString,
            char specialChar, char maskCharAscii) {
        if (StringUtils.isEmpty(inputString)) {
            return "";
        }

        int index = inputString.indexOf(specialChar);
        // The input is returned unchanged when the delimiter is absent (-1) or is the first
        // character (0). Example: "user@mail" gives "****@mail".
        if (index < 1) {
            return inputString;
        }

        char[] charArray = inputString.toCharArray();
        for (int i = 0; i < index; i++) {
            charArray[i] = maskCharAscii;
        }
        return new String(charArray);
    }

}
