/*
 * Checked exception for indexing failures, built from a message alone or a message with its
 * underlying cause.
 */
package com.huawei.support.icscbb.commonsearch.lucene.index.exception;

/**
 * 索引异常
 */
public class IndexException extends Exception {
    private static final long serialVersionUID = 1L;

    public IndexException(String message) {
        super(message);
    }

    public IndexException(String message, Throwable cause) {
        super(message, cause);
    }
}
