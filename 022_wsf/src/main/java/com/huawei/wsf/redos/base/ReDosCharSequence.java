/*
 * Wraps a char sequence so that each charAt call checks the wall-clock time elapsed since
 * construction and throws ReDosException once it exceeds the timeout in milliseconds. Passing it
 * to a regex matcher lets a long backtracking match abort, because the matcher reads its input
 * through charAt. Sub-sequences carry the same strings and timeout but start a new clock.
 */
package com.huawei.wsf.redos.base;

import com.huawei.wsf.redos.exception.ReDosException;

public class ReDosCharSequence implements CharSequence {
    private final CharSequence inner;
    private final int timeout;
    private final long begin;
    private final String matchStr;
    private final String regexStr;

    public ReDosCharSequence(CharSequence inner, String matchStr, String regexStr, int timeout) {
        this.inner = inner;
        this.matchStr = matchStr;
        this.regexStr = regexStr;
        this.timeout = timeout;
        begin = System.currentTimeMillis();
    }

    public char charAt(int index) {
        long currentTime = System.currentTimeMillis();
        // The comparison is strictly greater: with a timeout of 1000, a call at 1000 ms still
        // succeeds and a call at 1001 ms throws.
        if (currentTime - begin > timeout) {
            throw new ReDosException("Regex Match Timeout occurred, "
                    + this.regexStr + "' on input '" + this.matchStr + "'!");
        }
        return inner.charAt(index);
    }

    public CharSequence subSequence(int start, int end) {
        return new ReDosCharSequence(inner.subSequence(start, end), matchStr, regexStr, timeout);
    }

    public int length() {
        return inner.length();
    }

    @Override
    public String toString() {
        return inner.toString();
    }
}
