/*
 * Reads optional overrides for check limits and patterns from a Properties object and falls back
 * to caller-supplied defaults. getInt, getLong and getPattern all obtain the raw value through
 * getOverridePropsStr, which uses only String entries, so a missing key, a null Properties or a
 * non-String value counts as no override. Numbers fall back to the default on empty or unparseable
 * text, while a pattern override that fails to compile throws MultipartCheckException.
 */
package com.huawei.security.checkengine.util;

import com.huawei.security.checkengine.exception.MultipartCheckException;

import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PropertyUtils
 */
public final class PropertyUtils {
    private static final Logger LOG = LoggerFactory.getLogger(PropertyUtils.class);

    private PropertyUtils() {
    }

    public static int getInt(String key, Properties overrideProps, int defaultCount) {
        // 参数覆盖配置
        String overrideValue = getOverridePropsStr(key, overrideProps);
        int count;
        if (EmptyUtils.isEmpty(overrideValue)) {
            count = defaultCount;
            LOG.debug("[WSF-CheckEngine] Override properties for {} is null, use the default value: {}.", key,
                    count);
        } else {
            try {
                // A value such as "12abc", or one beyond the int range, throws
                // NumberFormatException and the default is used; only a debug message records it.
                count = Integer.parseInt(overrideValue);
            } catch (NumberFormatException ex) {
                count = defaultCount;
                LOG.debug("[WSF-CheckEngine] Override properties for {} is incorrect, use the default value: {}.", key,
                        count);
            }
        }
        return count;
    }

    public static long getLong(String key, Properties overrideProps, long defaultSize) {
        // 参数覆盖配置
        String overrideValue = getOverridePropsStr(key, overrideProps);
        long size;
        if (EmptyUtils.isEmpty(overrideValue)) {
            size = defaultSize;
            LOG.debug("[WSF-CheckEngine] Override properties for {} is null, use the default value: {}.", key,
                    size);
        } else {
            try {
                // Same fallback as getInt, with the range of long.
                size = Long.parseLong(overrideValue);
            } catch (NumberFormatException ex) {
                size = defaultSize;
                LOG.debug("[WSF-CheckEngine] Override properties for {} is incorrect, use the default value: {}.", key,
                        size);
            }
        }
        return size;
    }

    public static Pattern getPattern(String key, Properties overrideProps, Pattern defaultPattern) throws MultipartCheckException {
        Pattern result = defaultPattern;
        String overrideValue = getOverridePropsStr(key, overrideProps);
        // Unlike the numeric readers, any non-null text is compiled, and a bad regex is an error
        // rather than a reason to use the default.
        if (overrideValue != null) {
            try {
                result = Pattern.compile(overrideValue);
            } catch (PatternSyntaxException ex) {
                LOG.error("[WSF-CheckEngine] Override properties for {} is incorrect, not a valid pattern value: {}.",
                        key, LogUtils.cleanLog(overrideValue));
                throw new MultipartCheckException("Failed to parse check rules.", ex);
            }
        } else {
            LOG.debug("[WSF-CheckEngine] Override properties for {} is null, use the default value: {}.", key,
                    result);
        }
        return result;
    }

    private static String getOverridePropsStr(String key, Properties overrideProps) {
        String overrideValue = null;
        if (overrideProps != null) {
            // Properties.get reads only the table itself, so values held in a chained defaults
            // Properties are not seen here.
            Object value = overrideProps.get(key);
            if (value instanceof String) {
                overrideValue = (String) value;
            }
        }
        return overrideValue;
    }
}
