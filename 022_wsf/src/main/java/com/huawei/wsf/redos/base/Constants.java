/*
 * Shared integer constants for the regex analysis code; DEFAULT_CAPACITY sets the exclusive upper
 * char bound that CharDerive scans when building a complement.
 */
package com.huawei.wsf.redos.base;

public class Constants {
    public static final int MINUS_ONE = -1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int SIXTEEN = 16;
    public static final int DEFAULT_CAPACITY = 128;
    public static final int MAX_SAMPLE_SIZE = 10000;
    public static final int REGEX_INDEX_ZERO = 0;
    public static final int REGEX_INDEX_ONE = 1;
}
