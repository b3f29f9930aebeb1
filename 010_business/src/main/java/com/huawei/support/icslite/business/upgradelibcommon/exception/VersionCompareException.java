/*
 * Checked exception for failed version comparisons, such as an unmatched level code; the
 * two-argument form keeps the causing exception.
 */
package com.huawei.support.icslite.business.upgradelibcommon.exception;

public class VersionCompareException extends Exception {
    private static final long serialVersionUID = 8848638295799262051L;

    public VersionCompareException(String message) {
        super(message);
    }

    public VersionCompareException(String message, Exception exception) {
        super(message, exception);
    }
}
