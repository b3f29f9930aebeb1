package com.huawei.wsf.redos.exception;

import java.util.concurrent.TimeoutException;

/**
 * Turns a failure of an analysis task into the exception the caller throws: a timeout counts as
 * a ReDoS finding, anything else as a failed analysis.
 */
public class ExceptionHandler {
    /**
     * handle
     *
     * @param exception failure of the task
     * @return ReDosException for a timeout, IllegalStateException otherwise
     */
    public RuntimeException handle(Exception exception) {
        if (exception instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
        if (exception instanceof TimeoutException) {
            return new ReDosException("Regex analysis timed out.");
        }
        return new IllegalStateException("Regex analysis failed.", exception);
    }
}
