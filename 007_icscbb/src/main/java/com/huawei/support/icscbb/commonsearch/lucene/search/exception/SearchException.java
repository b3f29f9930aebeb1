/*
 * Checked exception for search failures, built from a message alone or a message with its
 * underlying cause.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.exception;

/**
 * 搜索异常
 */
public class SearchException extends Exception {
    private static final long serialVersionUID = 1L;

    public SearchException(String message) {
        super(message);
    }

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
