/*
 * Renders a derive as a bracketed, comma-separated list for toString, stopping after a limited
 * number of values.
 */
package com.huawei.wsf.redos.derives;

public class DeriveUtils {
    private static final int DEFAULT_SAMPLES_SIZE = 100;

    private DeriveUtils() {
    }

    public static String toNormalize(Derive derive) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int count = 0;
        for (String value : derive) {
            // The check comes before appending, so 101 values are written before ",..." is added;
            // a derive with exactly 101 values prints no ellipsis.
            if (count > DEFAULT_SAMPLES_SIZE) {
                sb.append(",...");
                break;
            }
            if (count > 0) {
                sb.append(", ");
            }
            sb.append(value);
            count++;
        }
        sb.append("]");
        return sb.toString();
    }
}
