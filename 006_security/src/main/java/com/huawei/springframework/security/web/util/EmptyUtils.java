package com.huawei.springframework.security.web.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Empty checks for configuration strings, collections and maps.
 */
public final class EmptyUtils {
    private EmptyUtils() {
    }

    /**
     * is empty
     *
     * @param obj string, collection, map or array
     * @return true when null or without content
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    /**
     * has text
     *
     * @param str string
     * @return true when the string holds a character other than whitespace
     */
    public static boolean hasText(String str) {
        return str != null && !str.trim().isEmpty();
    }

    /**
     * is true
     *
     * @param str config value
     * @return true when the value is "true", ignoring case and surrounding blanks
     */
    public static boolean isTure(String str) {
        return str != null && "true".equalsIgnoreCase(str.trim());
    }
}
