// Stand-in for the web-server configuration service's shared i18n cache: no shared cache here, so no value.
package com.huawei.support.basicconfigservice;

public final class I18nCacheService {
    private I18nCacheService() {
    }

    /**
     * Returns "" (nothing cached), so the caller falls back to the key.
     */
    public static String getI18nValue(String key, String lang) {
        return "";
    }
}
