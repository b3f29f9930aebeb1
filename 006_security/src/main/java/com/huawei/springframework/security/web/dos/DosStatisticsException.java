/*
 * Checked exception signalling that a request was refused by the rate or IP check.
 */
package com.huawei.springframework.security.web.dos;

public class DosStatisticsException extends Exception {

    private static final long serialVersionUID = 1L;

    public DosStatisticsException(String message) {
        super(message);
    }
}
