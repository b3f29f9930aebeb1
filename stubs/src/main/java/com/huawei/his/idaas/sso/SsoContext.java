// Stand-in for the web-server SSO client library: the context holding the application's SSO settings.
package com.huawei.his.idaas.sso;

public class SsoContext {
    private final AppConfig appConfig = new AppConfig();

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * The application's SSO configuration.
     */
    public static class AppConfig {
        private final AppConfigInfo appConfigInfo = new AppConfigInfo();

        public AppConfigInfo getAppConfigInfo() {
            return appConfigInfo;
        }
    }

    /**
     * SSO settings; the token renewal interval is in seconds.
     */
    public static class AppConfigInfo {
        private Integer tokenAutoRenewalInterval;

        public Integer getTokenAutoRenewalInterval() {
            return tokenAutoRenewalInterval;
        }

        public void setTokenAutoRenewalInterval(Integer tokenAutoRenewalInterval) {
            this.tokenAutoRenewalInterval = tokenAutoRenewalInterval;
        }
    }
}
