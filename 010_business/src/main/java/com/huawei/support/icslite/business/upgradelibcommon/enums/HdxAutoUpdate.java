/*
 * Maps each auto-update level code to a constant carrying a weight and two offsets; getMatchedEnum
 * turns a code into its constant, and getMaxWeightEnum compares two constants by weight to keep
 * the higher one.
 */
package com.huawei.support.icslite.business.upgradelibcommon.enums;

import com.huawei.support.icslite.business.upgradelibcommon.exception.VersionCompareException;

public enum HdxAutoUpdate {
    AUTO_UPDATE_0("0", 0, -1, -1),
    AUTO_UPDATE_1("1", 1, -1, -1),
    AUTO_UPDATE_V("V", 2, 0, -1),
    AUTO_UPDATE_R("R", 3, 4, 0),
    AUTO_UPDATE_C("C", 4, 8, 4),
    AUTO_UPDATE_L("L", 5, -1, 7),
    AUTO_UPDATE_P("P", 6, -1, -1),
    AUTO_UPDATE_ALL("ALL", 7, -1, -1);

    private final String level;

    /**
     * Weights rise from 0 to 7 in declaration order, so a higher weight always means a later
     * constant.
     */
    private final int weight;

    private final int vrcOffset;

    private final int rclOffset;

    HdxAutoUpdate(String level, int weight, int vrcOffset, int rclOffset) {
        this.level = level;
        this.weight = weight;
        this.vrcOffset = vrcOffset;
        this.rclOffset = rclOffset;
    }

    public static HdxAutoUpdate getMatchedEnum(String libLevel) throws VersionCompareException {
        // Matching is exact and case-sensitive: "v" or "all" throws, and a null code throws
        // NullPointerException from the string switch.
        switch (libLevel) {
            case "0":
                return AUTO_UPDATE_0;
            case "1":
                return AUTO_UPDATE_1;
            case "V":
                return AUTO_UPDATE_V;
            case "R":
                return AUTO_UPDATE_R;
            case "C":
                return AUTO_UPDATE_C;
            case "L":
                return AUTO_UPDATE_L;
            case "P":
                return AUTO_UPDATE_P;
            case "ALL":
                return AUTO_UPDATE_ALL;
            default:
                throw new VersionCompareException("no suitable case: " + libLevel);
        }
    }

    public static HdxAutoUpdate getMaxWeightEnum(HdxAutoUpdate first, HdxAutoUpdate second) {
        // Ties keep the first argument; for example, V (2) against V (2) returns first, while V
        // (2) against C (4) returns second.
        return (first.getWeight() - second.getWeight() >= 0) ? first : second;
    }

    public String getLevel() {
        return level;
    }

    public int getWeight() {
        return weight;
    }

    public int getVrcOffset() {
        return vrcOffset;
    }

    public int getRclOffset() {
        return rclOffset;
    }
}
