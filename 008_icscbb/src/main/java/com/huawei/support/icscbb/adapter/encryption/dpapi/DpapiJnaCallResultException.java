package com.huawei.support.icscbb.adapter.encryption.dpapi;

import java.util.Locale;

/**
 * This carries the Win32 error code of a failed native call. Dpapi4j catches it and rewraps it in
 * DpapiException.
 */
public class DpapiJnaCallResultException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int resultCode;

    /**
     * Constructs exception with JNA error.
     *
     * @param message    exception message
     * @param resultCode JNA return code
     */
    DpapiJnaCallResultException(String message, int resultCode) {
        // For example: "ProtectData JNA call error. Call JNA Result=5".
        super(String.format(Locale.ENGLISH, "%s Call JNA Result=%s", message, resultCode));
        this.resultCode = resultCode;
    }

    public final int getResult() {
        return resultCode;
    }
}
