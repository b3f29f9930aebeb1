// Stand-in for the web-server SSO client library: no SSO is set up here, so there is no context.
package com.huawei.his.idaas.sso;

public final class SsoApplication {
    private SsoApplication() {
    }

    /**
     * Always null: the desktop program runs without SSO.
     */
    public static SsoContext getSsoContext() {
        return null;
    }
}
