/*
 * Packs decimal digits, one per byte, into packed BCD with two digits per byte, and unpacks them
 * again. Either direction can swap the nibble order within each byte, and both build a List before
 * copying it to an array.
 */
package com.huawei.his.xarmor.dm.algorithm.util;

import java.util.ArrayList;
import java.util.List;

public class BcdEncodeDecode {

    public static byte encodeBcdByte(byte hight, byte low) {
        // Both values are expected in 0..15; nothing is masked, so larger values bleed into each
        // other. For example, 1 and 2 give 0x12.
        return (byte) ((hight << 4) + low);
    }

    public static byte[] encodePackedBCD(byte[] bst, boolean isReverse) {
        List<Byte> arr = new ArrayList<>();
        for (byte bye : bst) {
            arr.add(bye);
        }
        // An odd digit count gets the filler nibble 0xF so that every byte has a pair. {1,2,3}
        // packs to {0x12, 0x3F}, or to {0x21, 0xF3} when reversed.
        if ((arr.size() % 2) != 0) {
            arr.add((byte) 0xf);
        }
        List<Byte> bcdBytes = new ArrayList<>();

        byte convByte;
        int byteSize = arr.size();
        for (int i = 0; i < byteSize - 1; i += 2) {
            if (isReverse) {
                convByte = encodeBcdByte(arr.get(i + 1), arr.get(i));
            } else {
                convByte = encodeBcdByte(arr.get(i), arr.get(i + 1));
            }
            bcdBytes.add(convByte);
        }
        return byteListToBytes(bcdBytes);
    }

    public static byte[] decodePackedBCD(byte[] bst, boolean isReverse) {
        List<Byte> bytes = new ArrayList<>();
        byte hight;
        byte lower;
        for (byte byt : bst) {
            // The mask drops the sign bits that the shift copies down from a negative byte, so
            // 0x9F gives 9 and 15. Filler nibbles are kept, so the output is always twice the
            // input length.
            hight = (byte) ((byt >> 4) & 0x0f);
            lower = (byte) (byt & 0x0f);
            if (isReverse) {
                bytes.add(lower);
                bytes.add(hight);
            } else {
                bytes.add(hight);
                bytes.add(lower);
            }
        }
        return byteListToBytes(bytes);
    }

    private static byte[] byteListToBytes(List<Byte> bytes) {
        byte[] byteArr = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            byteArr[i] = bytes.get(i);
        }
        return byteArr;
    }
}
