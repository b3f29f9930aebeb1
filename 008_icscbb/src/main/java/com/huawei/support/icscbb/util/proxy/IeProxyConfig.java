package com.huawei.support.icscbb.util.proxy;

/**
 * IE代理配置信息类
 */
public class IeProxyConfig {
    /**
     * Holds the current user's proxy settings as copied by IeProxyUtils. Each of the three strings
     * is null when the native structure held no pointer for it.
     */
    private boolean isAutoDetect;

    private String autoConfigUrl;

    private String proxy;

    private String proxyBypass;


    /**
     * IeProxyConfig
     *
     * @param isAutoDetect 是否自动检测
     * @param autoConfigUrl 自动配置scriptUrl
     * @param proxy 代理服务器地址
     * @param proxyBypass bypass列表
     */
    public IeProxyConfig(boolean isAutoDetect, String autoConfigUrl, String proxy, String proxyBypass) {
        this.isAutoDetect = isAutoDetect;
        this.autoConfigUrl = autoConfigUrl;
        this.proxy = proxy;
        this.proxyBypass = proxyBypass;
    }

    /**
     * 是否是自动检测
     *
     * @return 是/否
     */
    public boolean isAutoDetect() {
        return isAutoDetect;
    }

    /**
     * 获取 自动配置scriptUrl
     *
     * @return scriptUrl
     */
    public String getAutoConfigUrl() {
        return autoConfigUrl;
    }

    /**
     * 获取 代理服务器地址
     *
     * @return 代理服务器地址
     */
    public String getProxy() {
        return proxy;
    }

    /**
     * 获取 bypass列表
     *
     * @return bypass列表
     */
    public String getProxyBypass() {
        return proxyBypass;
    }

}
