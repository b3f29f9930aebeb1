// Stand-in for the web-server SSO helper: there is no sign-in server, so the login URL is the site root.
package com.huawei.support.sso.util;

public final class SupportSsoUtil {
    private SupportSsoUtil() {
    }

    public static String getLoginPreUrl() {
        return "/";
    }
}
