/*
 * Estimates how many objects and array elements a raw JSON string holds and checks that estimate
 * against a limit before any parsing. The text is stripped of whitespace and unescaped nulls, then
 * scanned once. One stack of open brackets catches mismatches, and a parallel stack holds one flag
 * per open array telling whether that array has content. Any mismatch or unclosed bracket yields
 * -1, which preCheck turns into a failed check.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.util.EmptyUtils;

import java.util.Deque;
import java.util.LinkedList;

/**
 * 默认的JSON预检查工具类.
 */
public class DefaultJsonChecker implements JsonChecker {

    private static final char QUOTE_CHAR = '"';

    private static final char START_OBJECT = '{';

    private static final char END_OBJECT = '}';

    private static final char START_ARRAY = '[';

    private static final char END_ARRAY = ']';

    private static final char ESCAPE_CHAR = '\\';

    private static final char COMMA = ',';

    @Override
    public boolean preCheck(String jsonStr, int maxObjSize) {
        // Empty input, or input shorter than the configured minimum, passes without being scanned.
        if (EmptyUtils.isEmpty(jsonStr) || (jsonStr.length() < COMMON_CONFIG_BEAN.getMinJsonCheckLength())) {
            return true;
        }
        long jsonObjNum = countJsonObjSize(jsonStr);
        if (jsonObjNum == -1L) {
            return false;
        }
        // Integer.MIN_VALUE means there is no per-rule limit, so the configured default maximum
        // applies instead.
        return maxObjSize == Integer.MIN_VALUE ? jsonObjNum <= COMMON_CONFIG_BEAN.getJsonObjMaxSize()
            : jsonObjNum <= maxObjSize;
    }

    private long countJsonObjSize(String jsonStr) {
        LinkedList<Boolean> validObject = new LinkedList<>();
        LinkedList<Character> dq = new LinkedList<>();
        // Stripping null also drops null array entries, so "[null,null]" becomes "[,]" and counts
        // nothing. Matches inside string values are removed too.
        long count =
            count(jsonStr.replaceAll("\\s|(?<!\\\\)null", "")
                .toCharArray(), validObject, dq);
        if (!dq.isEmpty()) {
            return -1L;
        }
        return count;
    }

    private long count(char[] charCopy, Deque<Boolean> validObject, Deque<Character> dq) {
        long count = 0L;
        boolean isInQuote = false;
        int idx = 0;
        while (idx < charCopy.length) {
            dealStatus(validObject, charCopy[idx]);
            // A backslash skips itself and the next character, so an escaped quote never toggles
            // isInQuote.
            if ((charCopy[idx] == ESCAPE_CHAR)) {
                // 跳过
                idx += 2;
            } else {
                if (charCopy[idx] == QUOTE_CHAR || isInQuote) {
                    // The state flips on a quote and otherwise stays the same, so characters
                    // between quotes never reach the counter.
                    isInQuote = (charCopy[idx] == QUOTE_CHAR) != isInQuote;
                    idx++;
                } else {
                    count = getCount(charCopy, validObject, dq, count, idx);
                    if (count == -1L) {
                        return count;
                    }
                    idx++;
                }
            }
        }
        return dq.isEmpty() ? count : -1L;
    }

    /**
     * For example, "[{"a":1},{"b":2}]" gives 1 at the comma and 1 at the closing bracket, for a
     * total of 2, because braces directly inside arrays add nothing.
     */
    private long getCount(char[] charCopy, Deque<Boolean> validObject, Deque<Character> dq, long count, int idx) {
        long newCount = count;
        switch (charCopy[idx]) {
            case COMMA:
                newCount = processComma(newCount, validObject, dq);
                break;
            case START_ARRAY:
                validObject.push(false);
                dq.push(charCopy[idx]);
                break;
            case END_ARRAY:
                if (processRightBracket(dq, START_ARRAY)) {
                    return -1L;
                }
                newCount = getCount(newCount, validObject);
                break;
            case START_OBJECT:
                newCount = processLeftBracket(newCount, dq, charCopy[idx]);
                break;
            case END_OBJECT:
                if (processRightBracket(dq, START_OBJECT)) {
                    return -1L;
                }
                break;
            default:
                break;
        }
        return newCount;
    }

    /**
     * Only a flag that is still false gets updated, so once any character other than '[', ']' or
     * ',' appears in that array, the flag stays true.
     */
    private void dealStatus(Deque<Boolean> validObject, final char curr) {
        if (!validObject.isEmpty() && !validObject.peek()) {
            validObject.pop();
            validObject.push(isObjectChar(curr));
        }
    }

    private long processComma(long count, Deque<Boolean> validObject, Deque<Character> dq) {
        long newCount = count;
        if (!dq.isEmpty() && dq.peek().equals(START_ARRAY) && !validObject.isEmpty() && validObject.peek()) {
            newCount += 1L;
        }
        return newCount;
    }

    /**
     * Counts an array's last element at ']'. So "[1,2,3]" yields 2 from the commas plus 1 here,
     * while "[]" yields 0.
     */
    private long getCount(long count, Deque<Boolean> validObject) {
        long newCount = count;
        if (!validObject.isEmpty() && validObject.peek()) {
            newCount += 1L;
        }
        validObject.pop();
        return newCount;
    }

    private boolean isObjectChar(final char curr) {
        return curr != START_ARRAY && curr != END_ARRAY && curr != COMMA;
    }

    private boolean processRightBracket(Deque<Character> dq, char char1) {
        if (!dq.isEmpty() && dq.peek().equals(char1)) {
            dq.pop();
        } else {
            return true;
        }
        return false;
    }

    /**
     * For example, "{"a":[1,2,3]}" yields 1 here plus 3 for the array, for a total of 4.
     */
    private long processLeftBracket(long count, Deque<Character> dq, char curr) {
        long newCount = count;
        if ((dq.isEmpty()) || !(dq.peek().equals(START_ARRAY))) {
            newCount += 1L;
        }
        dq.push(curr);
        return newCount;
    }
}
