package com.huawei.security.validator.util;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

/**
 * Regular Expression Executor, based on the JDK api, using the cache and thread safe
 * This class is used by Expression Utils to execute regular expression.
 */
public final class RegExpExecutor {

    /**
     * Compiled patterns are cached by expression plus case flag and never evicted. Two threads may
     * compile the same key at once. The last put wins, and both patterns are equivalent.
     */
    private static final Map<String, Pattern> CACHE_COMPILE_RESULT = new ConcurrentHashMap<>(64);

    private RegExpExecutor() {
    }

    /**
     * Match the pattern
     * @param expression   The pattern
     * @param caseSensitive   Is case sensitive
     * @param value    The string to match
     * @param isFind      If find match
     * @param <T>   The type of the value
     * @return True/False
     */
    public static <T> boolean validate(String expression, boolean caseSensitive, T value,
                                       boolean isFind) {
        // Values that are not Strings always pass without any matching.
        boolean result = true;

        String inputExpression = expression;
        if (!(value instanceof String)) {
            return result;
        }

        // One leading and one trailing quote are stripped independently. They need not pair: 'abc"
        // gives abc.
        boolean isStartWithQuotes = inputExpression.startsWith("\'") || inputExpression.startsWith("\"");
        boolean isEndWithQuotes = inputExpression.endsWith("\'") || inputExpression.endsWith("\"");
        if (isStartWithQuotes) {
            inputExpression = inputExpression.substring(1);
        }
        if (isEndWithQuotes) {
            inputExpression = inputExpression.substring(0, inputExpression.length() - 1);
        }

        // The flag is part of the key, so "\d+true" and "\d+false" are cached separately.
        String key = inputExpression + caseSensitive;
        Pattern pattern = CACHE_COMPILE_RESULT.get(key);
        if (pattern == null) {
            if (caseSensitive) {
                pattern = Pattern.compile(inputExpression);
            } else {
                pattern = Pattern.compile(inputExpression, Pattern.CASE_INSENSITIVE);
            }
            CACHE_COMPILE_RESULT.put(key, pattern);
        }
        String compare = String.valueOf(value);
        Matcher matcher = pattern.matcher(compare);
        // find accepts a match anywhere in the value; matches requires the whole value to match.
        if (isFind) {
            result = matcher.find();
        } else {
            result = matcher.matches();
        }

        return result;
    }

    /**
     * Match the value with one by one step : pre 1 ... pre n  value expression
     * If all value match the pre list, and then match the expression,finally return True
     * @param expression  The pattern
     * @param preExpressions The pre-list
     * @param caseSensitive Is case sensitive
     * @param value    The string to match
     * @param isFind If find match
     * @param <T> The type of the value
     * @return True/False
     */
    public static <T> boolean validateWithPreExpressions(String expression,
                                                         String[] preExpressions,
                                                         boolean caseSensitive, T value,
                                                         boolean isFind) {
        // An empty main expression fails even for non-String values. Pre-expressions are checked
        // in order and stop at the first failure. A null or empty array leaves only the main
        // expression.
        if (StringUtils.isEmpty(expression)) {
            return false;
        }
        if (Objects.isNull(preExpressions)) {
            return validate(expression, caseSensitive, value, isFind);
        }
        for (String preExpression : preExpressions) {
            if (!validate(preExpression, caseSensitive, value, isFind)) {
                return false;
            }
        }

        return validate(expression, caseSensitive, value, isFind);
    }
}
