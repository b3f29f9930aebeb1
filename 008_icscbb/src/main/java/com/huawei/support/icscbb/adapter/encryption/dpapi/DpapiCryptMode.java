package com.huawei.support.icscbb.adapter.encryption.dpapi;

/**
 * Flags of CryptProtectData / CryptUnprotectData (dwFlags), combined by {@link Dpapi4j#newInstance}.
 */
public enum DpapiCryptMode {
    /**
     * The call never shows a user interface; where one would be needed the call fails.
     */
    CRYPTPROTECT_UI_FORBIDDEN(0x1);

    private final int mode;

    DpapiCryptMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
