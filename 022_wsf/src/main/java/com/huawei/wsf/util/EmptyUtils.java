package com.huawei.wsf.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Empty checks for strings, collections, maps and arrays.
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
     * has length
     *
     * @param str string
     * @return true when not null and not empty
     */
    public static boolean hasLength(String str) {
        return str != null && !str.isEmpty();
    }
}
