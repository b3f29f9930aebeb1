/*
 * Rounds a double to a whole number, then to the nearest multiple of 10, 100, 1,000 or 10,000,
 * with halves going up toward positive infinity. Each method repeats the same two steps with its
 * own base.
 */
package com.huawei.his.xarmor.dm.algorithm.transform;

public class Round {

    /**
     * 十, 百, 千, 万
     *
     */
    private static final int TEN = 10;

    private static final int HUNDREDS = 100;

    private static final int THOUSANDS = 1000;

    private static final int TEN_THOUSANDS = 10000;

    public static long roundOnesPlace(double aDouble) {
        // Math.round sends halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
        return Math.round(aDouble);
    }

    public static long roundTensPlace(double aDouble) {
        long roundedInt = Math.round(aDouble);

        // The value is rounded to a whole number first, so rounding happens twice: 14.6 becomes 15
        // and then 20. floorMod keeps the remainder in 0..9 for negatives, so -15 has remainder 5
        // and floorDiv -2, giving -10.
        if (Math.floorMod(roundedInt, (long) TEN) < 5) {
            return Math.floorDiv(roundedInt, (long) TEN) * TEN;
        } else {
            return Math.floorDiv(roundedInt, (long) TEN) * TEN + TEN;
        }
    }

    public static long roundHundredsPlace(double aDouble) {
        long roundedInt = Math.round(aDouble);

        // Same scheme at base 100: 149 has remainder 49 and gives 100, while 150 gives 200.
        if (Math.floorMod(roundedInt, (long) HUNDREDS) < 50) {
            return Math.floorDiv(roundedInt, (long) HUNDREDS) * HUNDREDS;
        } else {
            return Math.floorDiv(roundedInt, (long) HUNDREDS) * HUNDREDS + HUNDREDS;
        }
    }

    public static long roundThousandsPlace(double aDouble) {
        long roundedInt = Math.round(aDouble);

        // At base 1,000 a remainder of 500 or more rounds up, so 2500 gives 3000.
        if (Math.floorMod(roundedInt, (long) THOUSANDS) < 500) {
            return Math.floorDiv(roundedInt, (long) THOUSANDS) * THOUSANDS;
        } else {
            return Math.floorDiv(roundedInt, (long) THOUSANDS) * THOUSANDS + THOUSANDS;
        }
    }

    public static long roundTenThousandsPlace(double aDouble) {
        long roundedInt = Math.round(aDouble);

        // -5000 has floorMod 5000 and floorDiv -1, so it rounds up to 0.
        if (Math.floorMod(roundedInt, (long) TEN_THOUSANDS) < 5000) {
            return Math.floorDiv(roundedInt, (long) TEN_THOUSANDS) * TEN_THOUSANDS;
        } else {
            return Math.floorDiv(roundedInt, (long) TEN_THOUSANDS) * TEN_THOUSANDS + TEN_THOUSANDS;
        }
    }
}
