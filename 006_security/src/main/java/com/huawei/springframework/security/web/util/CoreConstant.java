package com.huawei.springframework.security.web.util;

import java.util.regex.Pattern;

/**
 * Constants of the web filters.
 */
public final class CoreConstant {
    /**
     * Result of a failed IP conversion or lookup.
     */
    public static final int IP_CONVERT_ERROR_CODE = -1;

    /**
     * Parts of an IP range "start-end".
     */
    public static final int IP_ADDRESS_SEGMENT_LENGTH = 2;

    /**
     * Comma separated list of header names.
     */
    public static final Pattern HEADER_LIST_PATTERN = Pattern.compile("^[A-Za-z0-9\\-_]+(,[A-Za-z0-9\\-_]+)*$");

    private CoreConstant() {
    }
}
