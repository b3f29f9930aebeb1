// Stand-in for the KMC key management library (not served by any registry): its configuration error.
package com.huawei.support.ics.common.adapter.encryption.service.kmc.exception;

public class KmcPropertiesException extends Exception {
    private static final long serialVersionUID = 1L;

    public KmcPropertiesException(String message) {
        super(message);
    }
}
