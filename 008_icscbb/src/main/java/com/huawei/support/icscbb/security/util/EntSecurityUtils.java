/*
 * Holds a fixed table of seven codes, filled once in a static block, and returns the short label
 * stored for a given code.
 */
package com.huawei.support.icscbb.security.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * ent安全工具类.
 */
public class EntSecurityUtils {
    private static final Map<String, String> SECURITY_MAP = new HashMap<>();

    static {
        SECURITY_MAP.put("EDP-131", "IS");
        SECURITY_MAP.put("EDP-119", "S");
        SECURITY_MAP.put("EDP-130", "CS");
        SECURITY_MAP.put("EDP-101", "A");
        SECURITY_MAP.put("EDP-103", "C");
        SECURITY_MAP.put("EDP-104", "D");
        SECURITY_MAP.put("EDP-105", "E");
    }

    public static Optional<String> getEntSecurity(String entSecurity) {
        // Unknown codes and null both give Optional.empty.
        return Optional.ofNullable(SECURITY_MAP.get(entSecurity));
    }
}
