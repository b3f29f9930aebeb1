/*
 * Carries a regex string through processing: rawStr keeps the original text for error reports,
 * while processStr may be rewritten and cursor tracks the current position. Both error methods
 * throw a PatternSyntaxException built from rawStr and cursor; the second also attaches a cause.
 */
package com.huawei.wsf.redos.base;

import java.util.regex.PatternSyntaxException;

public class RegexModel {
    private final String rawStr;
    private String processStr;
    private int cursor;

    public RegexModel(String regexStr) {
        this.rawStr = regexStr;
        this.processStr = regexStr;
        this.cursor = 0;
    }

    public String getProcessStr() {
        return this.processStr;
    }

    public void setProcessStr(String processStr) {
        this.processStr = processStr;
    }

    /**
     * Set the cursor before calling error, because the exception's index is read from it.
     */
    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public int getCursor() {
        return this.cursor;
    }

    /**
     * Tests the processed text, not the original.
     */
    public boolean isEmpty() {
        return this.processStr.length() == 0;
    }

    @Override
    public String toString() {
        return this.processStr;
    }

    public void error(String description) {
        throw new PatternSyntaxException(description, this.rawStr, this.cursor);
    }

    public void error(String description, Throwable throwable) {
        PatternSyntaxException exception = new PatternSyntaxException(description, this.rawStr, this.cursor);
        exception.initCause(throwable);
        throw exception;
    }
}
