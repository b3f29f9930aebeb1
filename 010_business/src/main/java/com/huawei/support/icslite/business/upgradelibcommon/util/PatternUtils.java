/*
 * Holds precompiled regular expressions that validate version strings: dotted numbers, RCL and VRC
 * codes, draft letters and two-digit numbers.
 */
package com.huawei.support.icslite.business.upgradelibcommon.util;

import java.util.regex.Pattern;

/**
 * 功能描述:
 * 码本校验公共类
 */
public class PatternUtils {
    /**
     * Two numeric groups of up to four digits each, then up to two optional dotted suffixes; e.g.
     * 1.2.beta-3 matches.
     */
    protected static final Pattern DOT_VERSION_PATTERN = Pattern.compile(
            "^\\d{1,4}\\.\\d{1,4}(\\.[a-zA-Z0-9-]{1,14})?(\\.[a-zA-Z0-9]{1,8})?$",
            Pattern.CASE_INSENSITIVE);
    protected static final Pattern RCL_VERSION_PATTERN = Pattern.compile(
            "^R[a-zA-Z0-9]{3}C[a-zA-Z0-9]{2}L[a-zA-Z0-9]{5}.*$",
            Pattern.CASE_INSENSITIVE);
    protected static final Pattern LIB_VERSION_DRAFT_PATTERN = Pattern.compile(
            "^Draft [A-Z]$");
    /**
     * Accepts 01 to 99 but rejects 00 and single digits.
     */
    protected static final Pattern LIB_VERSION_DIGITAL_PATTERN = Pattern.compile(
            "^([0-9][1-9]|[1-9][0-9])$");
    /**
     * After the V and R digits, any C must be followed by two digits; e.g. V100R001C1 fails.
     */
    protected static final Pattern VRC_VERSION_PATTERN = Pattern.compile(
            "^V[0-9]{3}R[0-9]{3}(C[0-9]{2}(&C[0-9]{2})*.*|[0-9a-bd-zA-BD-Z].*)?$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches only a C segment on its own, e.g. C01&C02.
     */
    protected static final Pattern VRC_C_VERSION_PATTERN = Pattern.compile(
            "^C\\d{2}(&C\\d{2})*$");
}
