/*
 * Keys for an IE-not-supported notice: window title, title, content and a continue-reminder text;
 * static final is already implicit on interface fields.
 */
package com.huawei.support.icslite.constant;

public interface I18BrowserConstants {
    static final String IE_NOT_SUPPORT_WINDOW_TITLE = "ie.not.support.window.title";
    static final String IE_NOT_SUPPORT_TITLE = "ie.not.support.title";
    static final String IE_NOT_SUPPORT_CONTENT = "ie.not.support.content";
    static final String IE_CONTINUE_REMIND_TEXT = "ie.continue.remind.text";
}
